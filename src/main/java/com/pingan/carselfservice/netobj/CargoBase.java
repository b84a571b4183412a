/*
 * One cargo loss record of a claim: cargo and damage ids, a category code, an answeredNew flag,
 * the agreed cargo fee as a String, and its loss lines as CargoLossDetailMap objects. Every field
 * starts null, and the setters store values without checks.
 */
package com.pingan.carselfservice.netobj;

import java.util.List;

public class CargoBase {
	private String cargoId;
	private String damageId;
	private String cateCode;
	private String answeredNew;
	private String cargoFeeAgreed;
	/**
	 * The list is kept by reference, so changes a caller makes to it after setting also show
	 * through the getter.
	 */
	private List<CargoLossDetailMap> cargoLossDetailMaps;

	public String getCargoId() {
		return cargoId;
	}

	public void setCargoId(String cargoId) {
		this.cargoId = cargoId;
	}

	public String getDamageId() {
		return damageId;
	}

	public void setDamageId(String damageId) {
		this.damageId = damageId;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getAnsweredNew() {
		return answeredNew;
	}

	public void setAnsweredNew(String answeredNew) {
		this.answeredNew = answeredNew;
	}

	public String getCargoFeeAgreed() {
		return cargoFeeAgreed;
	}

	public void setCargoFeeAgreed(String cargoFeeAgreed) {
		this.cargoFeeAgreed = cargoFeeAgreed;
	}

	public List<CargoLossDetailMap> getCargoLossDetailMaps() {
		return cargoLossDetailMaps;
	}

	public void setCargoLossDetailMaps(
			List<CargoLossDetailMap> cargoLossDetailMaps) {
		this.cargoLossDetailMaps = cargoLossDetailMaps;
	}

}
