/*
 * Holds a partner repair shop: id, name, contact, address, coordinates as strings and
 * straight-line distance. Apart from the brand list, fields have setters only. The brand list is
 * created with the object and getBrandList returns that same list, so callers add brands through
 * it.
 */
package com.pingan.carselfservice.netobj;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作修理厂信息；品牌列表不为 null
 */
public class PartnerInfo {
	private String partner_id;
	private String partner_name;
	private String contact_person;
	private String contact_mobile;
	private String detail_address;
	private String longitude;// 经度
	private String latitude;// 纬度
	private String straight_line_distance;
	/**
	 * Created here, so getBrandList never returns null even if no brand is added.
	 */
	private List<String> brandList = new ArrayList<String>();

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public void setPartner_name(String partner_name) {
		this.partner_name = partner_name;
	}

	public void setContact_person(String contact_person) {
		this.contact_person = contact_person;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setStraight_line_distance(String straight_line_distance) {
		this.straight_line_distance = straight_line_distance;
	}

	public List<String> getBrandList() {
		return brandList;
	}
}
