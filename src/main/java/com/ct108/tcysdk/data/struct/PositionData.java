/*
 * Holds one user's location as received. Each getter returns the first non-empty name, going from
 * the finest place level to the coarsest.
 */
package com.ct108.tcysdk.data.struct;

import com.ct108.tcysdk.tools.Tools;

/**
 * 地理位置数据
 */
public class PositionData {

	public String PortraitUrl;//头像地址
	public String CityCode;//城市代码
	public String DistrictCode;//区县代码
	public double Latitude;//纬度
	public double Longitude;//经度
	public String ProvinceCode;//省份代码
	public int Sex;//性别
	public long UpdateTimestamp;//更新时间
	public int UserID;//用户ID
	public String UserName;//用户名
	public String ProvinceName;//省份
	public String CityName;//城市
	public String DistrictName;//区县
	public String Township;//乡镇
	public String Building;//建筑
	public String Street;//街道
	public int Distance;//距离（米）

	/**
	 * 最细的地名：建筑，没有时依次用街道、乡镇、区县、城市
	 */
	public String getBuildingName() {
		return firstName(Building, Street, Township, DistrictName, CityName, ProvinceName);
	}

	/**
	 * 区县名，没有时用城市
	 */
	public String getDistrictName() {
		return firstName(DistrictName, CityName, ProvinceName);
	}

	/**
	 * 城市名，没有时用省份
	 */
	public String getCityName() {
		return firstName(CityName, ProvinceName);
	}

	/**
	 * Returns the first argument that Tools.isStringEmpty does not reject. For example, an empty
	 * Building and a Street of "X" give "X". If all are empty, the result is "" rather than null.
	 */
	private static String firstName(String... names) {
		for (String name : names) {
			if (!Tools.isStringEmpty(name)) {
				return name;
			}
		}
		return "";
	}
}
