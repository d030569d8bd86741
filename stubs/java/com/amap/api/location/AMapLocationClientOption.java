// Stand-in for the AMap location SDK's AMapLocationClientOption (not served by any registry):
// the options LBS sets. The device stand-in gives one fix per start whatever they are.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Battery_Saving
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		return this;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		return this;
	}
}
