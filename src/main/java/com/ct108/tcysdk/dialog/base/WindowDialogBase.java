/*
 * Shows panels by adding them straight to the host Activity's WindowManager as sub-panel windows
 * instead of Dialogs. The constructor builds full-width, wrap-height, top-left params. show() adds
 * mainView and onClose() removes it, so the two must be paired and mainView set before show().
 * showAnimation() adds a separate light-effect window near the top centre and moves it step by
 * step every 20 ms to the floating window's position, then stops the animation and removes the
 * window.
 */
package com.ct108.tcysdk.dialog.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.ViewOperator;

@SuppressLint("RtlHardcoded")
public abstract class WindowDialogBase extends ViewOperator {

    protected WindowManager windowManager;  
    protected WindowManager.LayoutParams windowWMParams;  	//窗口的参数  
    protected View mainView;  
	private WindowManager.LayoutParams animationWMParams;  	//窗口的参数
    
    private int screenwidth;
    private LinearLayout lightLayout;
    private ImageView light;
    private AnimationDrawable lightAnimation;
    private Handler handler;

    private int toX; // 最终位置
    private int toY;
    private int moveX; // 偏移量
    private int moveY;
    private int oncemoveX; // 一次移动量
    private int oncemoveY;
    public WindowDialogBase() {
    	initWindowManager();
    }
    
    private void initWindowManager() {
    	// context is cast to Activity, so building this with any other Context throws
    	// ClassCastException.
    	windowManager = ((Activity)context).getWindowManager();  	//用来管理WindowManager窗口
        windowWMParams = new WindowManager.LayoutParams();  					 	//显示在activity上面
        windowWMParams.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL; 			//设置窗口类型
        windowWMParams.format = PixelFormat.RGBA_8888;   						//设置像素格式  
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window go to the windows behind it.
        windowWMParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowWMParams.gravity = Gravity.LEFT | Gravity.TOP; 					//调整悬浮窗口至左上角  
        windowWMParams.x = 0;  
        windowWMParams.y = 0;  
        windowWMParams.width = LayoutParams.MATCH_PARENT;  
        windowWMParams.height = LayoutParams.WRAP_CONTENT;
        windowWMParams.windowAnimations =  Tools.getIdByName(context, "style",
		"TcysdkAnimation");
    }
    
    /**
     * 光效动画
     */
    private void initAnimation() {  
    	lightLayout = (LinearLayout) findLayoutByName("tcy_light");
    	light = (ImageView) findViewByName(lightLayout, "light");
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenwidth = dm.widthPixels;
    	animationWMParams = new WindowManager.LayoutParams();  
    	animationWMParams.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL; 			//设置窗口类型
    	animationWMParams.format = PixelFormat.RGBA_8888;   						//设置像素格式  
        animationWMParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
    	animationWMParams.gravity = Gravity.LEFT | Gravity.TOP; 					//调整悬浮窗口至左上角  
    	// The light starts at half the screen width and 10 px from the top.
    	animationWMParams.x = screenwidth/2;  
    	animationWMParams.y = 10;  
    	animationWMParams.width = LayoutParams.WRAP_CONTENT;  
    	animationWMParams.height = LayoutParams.WRAP_CONTENT;
        light.setImageResource(Tools.getIdByName(context, "anim",
		"tcy_light"));
        // The cast needs the tcy_light anim resource to produce an AnimationDrawable.
        lightAnimation = (AnimationDrawable) light.getDrawable();  
        
    }
    
    /**
     * 显示
     */
    public void show() {
    	windowManager.addView(mainView, windowWMParams);
    }
    
    /**
     * 关闭
     */
    public void onClose() {  
    	windowManager.removeView(mainView);
    }
    
    @SuppressLint("NewApi") protected void showAnimation() {  
			initAnimation();
			toX = FloatingWindow.getInstance().getX();
			toY = FloatingWindow.getInstance().getY();

			// Example: with a start of (540, 10) and the floating window at (0, 400), moveX is
			// -540 and moveY is 390.
			moveX = toX - animationWMParams.x; // 偏移量
			moveY = toY - animationWMParams.y;
            
            windowManager.addView(lightLayout, animationWMParams);  
            if (lightAnimation != null) {  
            	lightAnimation.start();  
            }  
            // From the example, the steps are -540/30 = -18 and 390/30 = 13, so the light arrives
            // after about 30 ticks of 20 ms.
            oncemoveX = getOnceMoveFromMove(moveX);
			oncemoveY = getOnceMoveFromMove(moveY);
			handler = new Handler();
            handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					LogTcy.LogI("x:" + animationWMParams.x + ",y:"
							+ animationWMParams.y);
					// The loop ends only when both coordinates equal the target exactly.
					// refreshCoordinate snaps to the target, and a zero step occurs only when that
					// axis already starts on it, so the end is reached.
					if (toX == animationWMParams.x && toY == animationWMParams.y) {
				    		if (lightAnimation != null) {  
				    			lightAnimation.stop();   
				            }  
				    		windowManager.removeView(lightLayout);
				    		handler.removeCallbacks(this);
					} else {
						animationWMParams.x = refreshCoordinate(
								animationWMParams.x, toX, oncemoveX);
						animationWMParams.y = refreshCoordinate(
								animationWMParams.y, toY, oncemoveY);

						windowManager.updateViewLayout(lightLayout,
								animationWMParams);
						handler.postDelayed(this, 20);
					}
				}
			}, 20);

        }
            
    	/**
    	 * Integer division truncates toward zero. Any nonzero offset under 30 px is clamped to ±1
    	 * per tick so the light still moves, and a zero offset gives a zero step.
    	 */
    	private int getOnceMoveFromMove(int move) {
    		int oncemove = 0;
    		if (move > 0) {
    			oncemove = move / 30;
    			if (oncemove < 1) {
    				oncemove = 1;
    			}
    		} else if (move < 0) {
    			oncemove = move / 30;
    			if (oncemove > -1) {
    				oncemove = -1;
    			}
    		}
    		return oncemove;
    	}

    	private int refreshCoordinate(int now, int to, int oncemove) {
    		// Snaps when the remaining distance is smaller than one step. Example: now 12, to 0,
    		// step -18 gives |0-12| = 12 < 18, so the result is 0. A remainder exactly equal to
    		// the step adds it and lands on the target.
    		return Math.abs(to - now) < Math.abs(oncemove) ? to : now + oncemove;

    	}

	
}
