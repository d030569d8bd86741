// Stand-in for android.support.v4.widget.SwipeRefreshLayout (support library 21+, not in the served
// support-v4 r7), with the members the chat screen uses: a FrameLayout around one scrollable child
// that calls its OnRefreshListener when the child, scrolled to its top, is pulled down, and draws a
// bar in the first scheme colour along its top while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;
	private final float pullDistance;
	private final Paint paint = new Paint();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 64 * getResources().getDisplayMetrics().density;
		paint.setColor(0xff33b5e5);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the first colour is kept, whereas the support library's spinner cycles through every
	 * colour given.
	 */
	public void setColorSchemeResources(int... colorResIds) {
		if (colorResIds.length > 0) {
			paint.setColor(getResources().getColor(colorResIds[0]));
		}
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	private boolean canChildScrollUp() {
		View child = getChildAt(0);
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = (refreshing || canChildScrollUp()) ? -1 : ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && ev.getY() - downY > pullDistance) {
				downY = -1;
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
				return true;
			}
			break;
		default:
			downY = -1;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// the rest of a gesture that started a refresh
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			canvas.drawRect(0, 0, getWidth(), 4 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
