/*
 * Holds a city and province code and name pair as plain strings, filled through setters.
 */
package com.pingan.carselfservice.netobj;

/**
 * 省份/城市编码与名称
 */
public class ProvinceCity {
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String provinceName;

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
