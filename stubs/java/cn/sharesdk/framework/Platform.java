// Stand-in for ShareSDK's Platform (not served by any registry), in the place of WeChat, which is
// another app: share() sends nothing and reports the share to the PlatformActionListener's
// onComplete from another thread, as the other app's answer comes back, with the shared
// "platform", "title", "text", "url" and "shareType" in the result.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final HashMap<String, Object> result = new HashMap<String, Object>(params.params);
		result.put("platform", name);
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		}).start();
	}
}
