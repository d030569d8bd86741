// Stand-in for the AMap location SDK's AMapLocationClient (not served by any registry), in the
// place of the device's location: startLocation answers the position that the system property
// "amap.location" gives, "latitude,longitude[,province,city,district,road]"
// (e.g. "30.2741,120.1551,浙江省,杭州市,西湖区,文三路"). Without it, or when it does not parse, the
// fix is 0,0, as a failed fix. The listener is called on the thread that made the client.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	public static final String SETTING = "amap.location";

	private final Handler handler;
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored here, unlike the AMap SDK, which applies it to the fixes it makes
	 * after.
	 */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		final AMapLocation location = readSetting();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	private static AMapLocation readSetting() {
		String[] parts = System.getProperty(SETTING, "").split(",", -1);
		try {
			return new AMapLocation(Double.parseDouble(parts[0].trim()),
					Double.parseDouble(parts[1].trim()), part(parts, 2), part(parts, 3),
					part(parts, 4), part(parts, 5));
		} catch (RuntimeException e) {
			return new AMapLocation(0, 0, null, null, null, null);
		}
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : null;
	}
}
