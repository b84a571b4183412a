/*
 * Injury record for one person in a claim: ids, a category code, name, case type, remark and many
 * separate fee amounts. Every field is a String that starts null, and each setter stores its
 * argument unchecked. totalFee and fosterTotalFee are kept as given; no method here sums the
 * single fees into them, so any total must be parsed and added by the caller.
 */
package com.pingan.carselfservice.netobj;

public class PersonBaseMap {
	private String personId;
	private String damageId;
	private String cateCode;
	private String personName;
	/**
	 * Kept as a raw string; no set of allowed case-type codes is enforced here.
	 */
	private String caseType;
	private String answeredNew;// 人伤是否有新增
	private String totalFee;// 人伤总费用
	private String remark;
	private String otherFee; //其他费用
	private String treatFee; // 抢救费
	private String delayFee; // 延误费
	/**
	 * Fees that have no comment, such as trafficFee, foodFee, faceLiftingFee and beadFee, work
	 * exactly like the rest: a String field with a plain getter and setter.
	 */
	private String trafficFee;
	private String foodFee;
	private String tendFee; // 护理
	private String nutritionFee; //营养
	private String faceLiftingFee;
	private String handicapAllowanceFee; // 伤残赔偿
	private String deathAllowanceFee; // 死亡赔偿
	private String spiritPacifyFee; //精神安慰
	private String handicapToolFee; //残疾用品
	private String buryFee;//丧葬费
	private String beadFee;
	private String continuousMedicineFee;//远期医疗
	private String healingFee;// 心理治疗
	private String fosterTotalFee;
	
	/**
	 * The getter and setter pairs follow bean naming, so each property name matches its field
	 * name; their order differs from the field order, which changes nothing.
	 */
	public String getDamageId() {
		return damageId;
	}

	public void setDamageId(String damageId) {
		this.damageId = damageId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getAnsweredNew() {
		return answeredNew;
	}

	public void setAnsweredNew(String answeredNew) {
		this.answeredNew = answeredNew;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getCaseType() {
		return caseType;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Amounts are not validated, so a blank, negative or non-numeric value passes through set and
	 * get unchanged.
	 */
	public String getTreatFee() {
		return treatFee;
	}

	public void setTreatFee(String treatFee) {
		this.treatFee = treatFee;
	}

	public String getDelayFee() {
		return delayFee;
	}

	public void setDelayFee(String delayFee) {
		this.delayFee = delayFee;
	}

	public String getFoodFee() {
		return foodFee;
	}

	public void setFoodFee(String foodFee) {
		this.foodFee = foodFee;
	}

	public String getTendFee() {
		return tendFee;
	}

	public void setTendFee(String tendFee) {
		this.tendFee = tendFee;
	}

	public String getHandicapAllowanceFee() {
		return handicapAllowanceFee;
	}

	public void setHandicapAllowanceFee(String handicapAllowanceFee) {
		this.handicapAllowanceFee = handicapAllowanceFee;
	}

	public String getBuryFee() {
		return buryFee;
	}

	public void setBuryFee(String buryFee) {
		this.buryFee = buryFee;
	}

	/**
	 * Nothing here makes the death and handicap allowances exclusive; both can hold values at
	 * once.
	 */
	public String getDeathAllowanceFee() {
		return deathAllowanceFee;
	}

	public void setDeathAllowanceFee(String deathAllowanceFee) {
		this.deathAllowanceFee = deathAllowanceFee;
	}

	public String getFosterTotalFee() {
		return fosterTotalFee;
	}

	public void setFosterTotalFee(String fosterTotalFee) {
		this.fosterTotalFee = fosterTotalFee;
	}

	public String getHandicapToolFee() {
		return handicapToolFee;
	}

	public void setHandicapToolFee(String handicapToolFee) {
		this.handicapToolFee = handicapToolFee;
	}

	public String getTrafficFee() {
		return trafficFee;
	}

	public void setTrafficFee(String trafficFee) {
		this.trafficFee = trafficFee;
	}

	public String getBeadFee() {
		return beadFee;
	}

	public void setBeadFee(String beadFee) {
		this.beadFee = beadFee;
	}

	public String getOtherFee() {
		return otherFee;
	}

	public void setOtherFee(String otherFee) {
		this.otherFee = otherFee;
	}

	/**
	 * Each fee field is independent: setting one leaves every other field, and totalFee,
	 * untouched.
	 */
	public String getContinuousMedicineFee() {
		return continuousMedicineFee;
	}

	public void setContinuousMedicineFee(String continuousMedicineFee) {
		this.continuousMedicineFee = continuousMedicineFee;
	}

	public String getFaceLiftingFee() {
		return faceLiftingFee;
	}

	public void setFaceLiftingFee(String faceLiftingFee) {
		this.faceLiftingFee = faceLiftingFee;
	}

	public String getNutritionFee() {
		return nutritionFee;
	}

	public void setNutritionFee(String nutritionFee) {
		this.nutritionFee = nutritionFee;
	}

	public String getHealingFee() {
		return healingFee;
	}

	public void setHealingFee(String healingFee) {
		this.healingFee = healingFee;
	}

	public String getSpiritPacifyFee() {
		return spiritPacifyFee;
	}

	public void setSpiritPacifyFee(String spiritPacifyFee) {
		this.spiritPacifyFee = spiritPacifyFee;
	}

}
