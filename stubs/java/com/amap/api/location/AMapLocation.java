// Stand-in for the AMap location SDK's AMapLocation (not served by any registry): one position
// fix as the device stand-in AMapLocationClient reports it. 0,0 means no fix.
package com.amap.api.location;

public class AMapLocation {

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String road;

	AMapLocation(double latitude, double longitude, String province, String city, String district,
			String road) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.road = road;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}
}
