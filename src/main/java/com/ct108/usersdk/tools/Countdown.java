/*
 * Keeps one independent one-second countdown per integer type, held in static maps shared by every
 * caller. createCountDown stores a fresh Countdown for the type and, only when no Handler exists
 * for it yet, creates one and posts a CountDownRaunnable. Each tick of that runnable calls
 * doCountDown, which lowers the count and reports it to the listener. The runnable reposts itself
 * until the count reaches COUNT_FINISH or the type's Countdown has been removed, and then it drops
 * the Handler.
 */
package com.ct108.usersdk.tools;

import android.os.Handler;
import android.widget.Button;

import com.ct108.usersdk.listener.OnCountdownListener;

import java.util.HashMap;

public class Countdown {
	public static final int MAX_SECONDS = 60;
	public static final int COUNT_FINISH = -1;
	private int count = COUNT_FINISH;
	/**
	 * Type to live countdown; replacing an entry makes an already running runnable tick the new
	 * object from then on.
	 */
	private static HashMap<Integer, Countdown> map = new HashMap<Integer, Countdown>();
	/**
	 * Type to the Handler whose runnable is still ticking; an entry present here means a tick
	 * chain is active for that type.
	 */
	private static HashMap<Integer, Handler> mapHandler = new HashMap<Integer, Handler>();
	private OnCountdownListener listener;
	private String lastoperationinfo;

	private Countdown(OnCountdownListener listener, String lastoperationinfo) {
		this.listener = listener;
		this.lastoperationinfo = lastoperationinfo;
		// Every new countdown starts at MAX_SECONDS, whatever count the replaced one had reached.
		this.count = MAX_SECONDS;
	}

	public static Countdown get(int type) {
		// Returns null for a type that was never created or has been destroyed, so callers must
		// check before use.
		return map.containsKey(type) ? map.get(type) : null;
	}

	/*
	 * 创建一个倒计时
	 * 
	 * @param type 验证码的类型，每一个类型对应一个计数器，多个计数器不相互干扰
	 */
	public static void createCountDown(final Button btn, int type, String lastoperationinfo) {
		// Like the listener overload, with the button showing what a listener would be told.
		destoryCountDown(type);
		map.put(type, new Countdown(new OnCountdownListener() {
			@Override
			public void onCount(int seconds, String content) {
				btn.setText(content);
			}

			@Override
			public void onCountDownFinished() {
			}
		}, lastoperationinfo));
		// If a tick chain is still alive, no second runnable is posted, so a restart does not make
		// the count fall twice per second.
		if (!mapHandler.containsKey(type)) {
			// The no-argument Handler binds to the calling thread's Looper, so create countdowns
			// from a thread that has one, such as the UI thread.
			Handler handler = new Handler();
			mapHandler.put(type, handler);
			handler.postDelayed(new CountDownRaunnable(type), 1000);
		}
	}

	/*
	 * 创建一个倒计时
	 * 
	 * @param type 验证码的类型，每一个类型对应一个计数器，多个计数器不相互干扰
	 */
	public static void createCountDown(OnCountdownListener listener, int type, String lastoperationinfo) {
		destoryCountDown(type);
		Countdown countdown = new Countdown(listener, lastoperationinfo);
		map.put(type, countdown);
		if (!mapHandler.containsKey(type)) {
			Handler handler = new Handler();
			mapHandler.put(type, handler);
			handler.postDelayed(new CountDownRaunnable(type), 1000);
		}
	}

	public boolean isOverTime() {
		return getCount() == COUNT_FINISH;
	}

	/**
	 * True when exactly one of the stored and given operator is null, or both are set and differ
	 * ignoring case; false when both are null or they match.
	 */
	public boolean isChangeOperator(String operator) {
		boolean result = false;

		if (lastoperationinfo != null) {
			do {
				if ((operator == null)) {
					result = true;
					break;
				}
				result = !lastoperationinfo.equalsIgnoreCase(operator);
			} while (false);
		}else{
			if (operator != null) {
				result = true;
			}else{
				result = false;
			}
		}

		return result;
	}

	/*
	 * 销毁一个倒计时，该接口必须与createCountDown配套使用
	 * 
	 * @param type 验证码的类型，每一个类型对应一个计数器，多个计数器不相互干扰
	 */
	public static void destoryCountDown(int type) {
		if (map.containsKey(type)) {
			// Only the Countdown is removed; the runnable notices on its next tick and removes the
			// Handler itself.
			map.remove(type);
		}
	}

	private static void destoryHanlder(Integer type) {
		if (mapHandler.containsKey(type)) {
			mapHandler.remove(type);
		}
	}

	private static void doCountDown(Countdown countdown) {
		// From 60, ticks show 59秒 down to 0秒; the 61st tick reports 0 with 获取验证码, fires finished
		// and sets -1.
		if (countdown.count <= 0) {
			if(countdown.listener!=null){
				countdown.listener.onCount(countdown.count, "获取验证码");
				countdown.listener.onCountDownFinished();
			}
			countdown.count = COUNT_FINISH;
			
		} else {
			countdown.count--;
			if(countdown.listener!=null){
			    countdown.listener.onCount(countdown.count, countdown.count + "秒");
			}
		}
	}

	public void setOnCountDownListener(OnCountdownListener listener) {
		this.listener = listener;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public String getLastOperationInfo() {
		return lastoperationinfo;
	}

	static final class CountDownRaunnable implements Runnable {
		private Integer type;

		public CountDownRaunnable(Integer type) {
			this.type = type;
		}

		@Override
		public void run() {
			boolean isFinished = true;
			if (!map.containsKey(type)) {
				destoryHanlder(type);
			} else {
				Countdown countdown = map.get(type);
				doCountDown(countdown);
				isFinished = countdown.count == COUNT_FINISH;
				if (isFinished) {
					destoryHanlder(type);
				} else {
					try {
						Handler h=mapHandler.get(type);
						// Reposting the same runnable keeps one chain per type; if no Handler is
						// found the exception is printed and ticking stops.
						h.postDelayed(this, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
