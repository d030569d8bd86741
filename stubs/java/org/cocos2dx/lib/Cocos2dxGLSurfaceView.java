// Stand-in for cocos2d-x's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): the engine is a host
// that is not rebuilt. It needs no GL context: no renderer is set, the "GL thread" is a plain
// background thread that runs queued events in order, and the view paints one solid colour where the
// game would draw.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Handler sGLHandler;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	private static synchronized Handler glHandler() {
		if (sGLHandler == null) {
			HandlerThread thread = new HandlerThread("GLThread");
			thread.start();
			sGLHandler = new Handler(thread.getLooper());
		}
		return sGLHandler;
	}

	@Override
	public void queueEvent(Runnable r) {
		// Posts to a shared thread with no renderer set, unlike GLSurfaceView, whose queueEvent
		// fails before setRenderer.
		glHandler().post(r);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xff1b4d2e);
	}
}
