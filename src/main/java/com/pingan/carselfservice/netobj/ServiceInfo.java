/*
 * Details of one service point: name, phone, address, hours, coordinates, service items, service
 * time, a wifi flag and a straight-line distance. All values are Strings, and only the distance
 * has a default: it reads "0" rather than null until set.
 */
package com.pingan.carselfservice.netobj;

public class ServiceInfo {
	private String service_name;
	private String telephone;
	private String detail_address;
	private String working_hours;
	/**
	 * Coordinates are kept as strings and are neither parsed nor range-checked; nothing here
	 * computes straight_line_distance from them, which changes only through its setter.
	 */
	private String longitude;
	private String latitude;
	private String service_info;//服务项目 （保养 维修 汽保 美容）
	private String service_time;//服务时间
	/**
	 * The wifi flag is a String, not a boolean, so its yes and no forms are whatever the data
	 * supplies.
	 */
	private String is_wifi;//是否有wifi
	private String straight_line_distance = "0" ;//当前与服务点的直线距离
	
	public String getService_info() {
		return service_info;
	}
	public void setService_info(String service_info) {
		this.service_info = service_info;
	}
	
	public String getService_time() {
		return service_time;
	}
	public void setService_time(String service_time) {
		this.service_time = service_time;
	}
	public String getIs_wifi() {
		return is_wifi;
	}
	public void setIs_wifi(String is_wifi) {
		this.is_wifi = is_wifi;
	}
	public String getStraight_line_distance() {
		return straight_line_distance;
	}
	public void setStraight_line_distance(String straight_line_distance) {
		this.straight_line_distance = straight_line_distance;
	}
	public String getService_name() {
		return service_name;
	}
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getDetail_address() {
		return detail_address;
	}
	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}
	public String getWorking_hours() {
		return working_hours;
	}
	public void setWorking_hours(String working_hours) {
		this.working_hours = working_hours;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
}
