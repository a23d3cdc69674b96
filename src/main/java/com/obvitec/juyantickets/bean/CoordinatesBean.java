/*
 * Holds the stored location as text: province, city, district, latitude and longitude, with no
 * setters. The constructor is package-private and is used by CoordinatesSPTask. toString gives
 * "latitude,longitude", so 31.2 and 121.5 yield "31.2,121.5".
 */
package com.obvitec.juyantickets.bean;

/**
 * 定位信息
 */
public class CoordinatesBean {
	private String province = "";
	private String city = "";
	private String district = "";
	private String latitude = "";
	private String longitude = "";

	CoordinatesBean(String province, String city, String district,
			String latitude, String longitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.latitude = latitude;
		this.longitude = longitude;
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

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
