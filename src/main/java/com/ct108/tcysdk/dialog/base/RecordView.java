/*
 * Drives the recording overlay inside a caller-supplied layout. It switches between the recording
 * panel and the error panel, and the error panel hides itself after 500 ms. refreshLoudness-style
 * level updates show between none and all of six loudness bars. It uses the inherited view lookup
 * and never calls show().
 */
package com.ct108.tcysdk.dialog.base;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RecordView extends DialogBase {
	private LinearLayout record_error;
	private LinearLayout recording;
	private ImageView[] londness = new ImageView[6];
	private int shownLevel;
	private LinearLayout mainLayout;


	public RecordView(LinearLayout layout) {
		this.mainLayout = layout;
		init();
	}

	private void init() {
		record_error = (LinearLayout) findViewByName(mainLayout, "tcy_record_error");
		recording = (LinearLayout) findViewByName(mainLayout, "tcy_recording");
		for (int i = 0; i < 6; i++) {
			londness[i] = (ImageView) findViewByName(mainLayout, "londness" + i);
		}
		// Starting at 6 means a first refresh with any level from 0 to 5 redraws. A first call
		// with 6 is skipped and leaves the bars as the layout defines them.
		shownLevel = 6;
	}

	public void showRecordErrorDialog() {
		recording.setVisibility(View.GONE);
		record_error.setVisibility(View.VISIBLE);
		// After 500 ms only the error panel is hidden, and the recording panel stays hidden as
		// well.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				record_error.setVisibility(View.GONE);

			}
		}, 500);
	}

	public void showDialogRecordingDialog() {
		record_error.setVisibility(View.GONE);
		recording.setVisibility(View.VISIBLE);
		
		
	}

	public void hideDialogRecordingDialog() {
		recording.setVisibility(View.GONE);
	}

	public void refreshLondness(int level) {
		// Redraws only when the level changes, so repeated calls with the same level cost nothing.
		if (shownLevel != level) {
			for (int i = 0; i < londness.length; i++) {
				// A level shows bars 0 through level; a negative level hides all, 5 or more shows all
				// six.
				if (level >= i)
					londness[i].setVisibility(View.VISIBLE);
				else
					londness[i].setVisibility(View.INVISIBLE);
			}
			shownLevel = level;
		}
	};

	@Override
	public void backToLastDialog() {

	}

}
