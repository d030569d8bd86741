/*
 * Displays a full-screen image from a local file, downloading it first from a remote URL when the
 * file is missing. show opens the dialog and moves decoding off the UI thread through the
 * single-thread executor. The bitmap is scaled to the screen and posted back to the UI thread for
 * the ImageView. The dialog stored in GlobalData at construction time is kept and put back when
 * the user goes back.
 */
package com.ct108.tcysdk.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.callback.ChatCallBack;

import java.io.File;
import java.io.FileInputStream;

public class DialogBigImage extends DialogBase {

	private String remoteurl;
	private String localurl;
	private ImageView image;
	private String secret;
	/**
	 * Field initializers run before the constructor body, so this captures whichever dialog
	 * GlobalData held before this one was created.
	 */
	private DialogBase lastDialog = GlobalData.getInstance().dialogBase;

	public DialogBigImage(String localurl, String remoteurl,String secret) {
		this.localurl = localurl;
		this.remoteurl = remoteurl;
		this.secret = secret;
		initView();
	}

	private void initView() {
		mainView = (LinearLayout) findLayoutByName("tcy_image_dialog");
		image = (ImageView) findViewByName(mainView, "image");
	}

	public void show() {
		super.show(false);
		SingleThreadExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				showImage();
			}
		});
	}

	private void showImage() {
		File file = new File(this.localurl);
		// When the file exists it is decoded directly; otherwise the download writes to the same
		// local path and the callback repeats the decode.
		if (file.exists()) {
			// try-with-resources closes the stream; any decode or scaling failure is only printed,
			// leaving the image view empty.
			try (FileInputStream fis = new FileInputStream(this.localurl)) {
				final Bitmap bitmap = Tools.zoomImageToScreenSize(
						(Activity) context, BitmapFactory.decodeStream(fis));
				Tcysdk.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						image.setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BeldaRoManager.getInstance().downLoadFile(remoteurl, localurl, secret, callBack);
		}
	}
	
	/**
	 * Progress and errors are only logged, so a failed download leaves the image view empty
	 * without any message to the user.
	 */
	private ChatCallBack callBack = new ChatCallBack() {
		
		@Override
		public void onSuccess() {
			LogTcy.LogI("下载大图片成功");
			try (FileInputStream fis = new FileInputStream(DialogBigImage.this.localurl)) {
				final Bitmap bitmap = Tools.zoomImageToScreenSize(
						(Activity) DialogBigImage.this.context, BitmapFactory.decodeStream(fis));
				Tcysdk.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						image.setImageBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		
		@Override
		public void onProgress(int progress, String progressMsg) {
			LogTcy.LogI("下载大图片中");
		}
		
		@Override
		public void onError(int errorCode, String errorMsg) {
			LogTcy.LogI("下载大图片失败");
		}
	};

	@Override
	public void backToLastDialog() {

		super.onClose();
		// Restores the previous dialog reference so GlobalData again points at the dialog that was
		// current before this one.
		GlobalData.getInstance().dialogBase = lastDialog;
	}

}
