// Stand-in for cocos2d-x's Cocos2dxActivity: the engine is a host that is not rebuilt. It starts the
// engine helper (which loads the game's native library), puts the GL view in a frame as the
// content, resumes and pauses it with the activity, and queues work on the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;
	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		init();
	}

	public void init() {
		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	public void runOnGLThread(final Runnable r) {
		mGLSurfaceView.queueEvent(r);
	}
}
