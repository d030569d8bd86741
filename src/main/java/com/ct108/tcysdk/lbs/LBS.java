/*
 * Fetches one location fix through the AMap client and sends its coordinates to the server.
 * getInstance hands out one shared LBS; startLocation swaps in a new client and listener each time
 * it is called. When a fix arrives, the listener writes it into the shared position record in
 * GlobalData, posts latitude and longitude through ActionUpdatePosition and reports success to the
 * SDK listener. The client is stopped only after the server action reports success.
 */
package com.ct108.tcysdk.lbs;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.action.ActionUpdatePosition;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;
import java.util.Map;

public class LBS {
	private static LBS instance;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	/**
	 * Lazily creates the shared instance on first call; there is no locking, so the first call
	 * should come from a single thread.
	 */
	public static LBS getInstance() {
		if (instance == null)
			instance = new LBS();
		return instance;
	}

	/**
	 * Each call stops the previous client and builds a new one in the field, so a stop issued from
	 * an earlier callback reaches only the newest client.
	 */
	public void startLocation() {
		if (mlocationClient != null)
			mlocationClient.stopLocation();
		mlocationClient = new AMapLocationClient(
				Tcysdk.getInstance().getContext());
		mLocationOption = new AMapLocationClientOption();
		// One-shot mode means each startLocation yields a single fix rather than a stream of
		// updates.
		mLocationOption.setOnceLocation(true);
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mlocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// A fix of exactly (0, 0) is ignored: no position is stored, nothing is sent and
				// no success callback fires.
				if (amapLocation.getLatitude() == 0 && amapLocation.getLongitude() == 0) {
					return;
				}
				// The record is created on the first good fix; later fixes overwrite its fields in
				// place.
				if(GlobalData.getInstance().myPositionData==null){
					GlobalData.getInstance().myPositionData = new PositionData();
				}
				GlobalData.getInstance().myPositionData.Latitude = amapLocation
						.getLatitude();
				GlobalData.getInstance().myPositionData.Longitude = amapLocation
						.getLongitude();
				GlobalData.getInstance().myPositionData.ProvinceName = amapLocation
						.getProvince();
				GlobalData.getInstance().myPositionData.CityName = amapLocation
						.getCity();
				GlobalData.getInstance().myPositionData.DistrictName = amapLocation
						.getDistrict();
				GlobalData.getInstance().myPositionData.Street = amapLocation
						.getRoad();
				// The client is left running when the update fails; only a successful server reply
				// stops it.
				ActionUpdatePosition action = new ActionUpdatePosition(
						new OnActionListener() {
							@Override
							public void onActionCompleted(boolean succeed,
									String msg) {
								if (succeed) {
									mlocationClient.stopLocation();
								}
							}
						});
				// Only the two coordinates go to the server; province, city, district and road
				// stay in GlobalData.
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("Latitude",
						GlobalData.getInstance().myPositionData.Latitude);
				data.put("Longitude",
						GlobalData.getInstance().myPositionData.Longitude);
				action.updatePosition(data);
				// Fires as soon as the update request is issued, without waiting for the server's
				// reply.
				TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.LBS_LOCATION_SUCCEED, null, null);
			}
		});
		// The option and listener must be in place before startLocation so the one-shot,
		// battery-saving settings apply to this run.
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}
}
