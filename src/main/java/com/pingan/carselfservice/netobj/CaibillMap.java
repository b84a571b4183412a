/*
 * Holds one vehicle's bill data in a claim case: plate, engine number, code17, damage time, model
 * name, party position, policy id and three agreed amounts. Every value, the amounts included, is
 * an unparsed String that starts null, and each getter returns what its setter last stored.
 */
package com.pingan.carselfservice.netobj;

public class CaibillMap {
	private String carMark;
	private String engineNo;
	private String code17;
	private String damageTime;
	/**
	 * The three agreed amounts are separate fields and no total is derived here, so a caller must
	 * parse and add them itself.
	 */
	private String feeAgreed;// 赔款
	private String reduceRemnantAgreed;// 施救费
	private String feeManageAgreed;// 管理费

	private String modelName;
	private String firstThird;//第几者
	
	private String policyId;
	
	public String getFirstThird() {
		return firstThird;
	}

	public void setFirstThird(String firstThird) {
		this.firstThird = firstThird;
	}

	public String getCarMark() {
		return carMark;
	}

	public void setCarMark(String carMark) {
		this.carMark = carMark;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getCode17() {
		return code17;
	}

	public void setCode17(String code17) {
		this.code17 = code17;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDamageTime() {
		return damageTime;
	}

	public void setDamageTime(String damageTime) {
		this.damageTime = damageTime;
	}

	public String getFeeAgreed() {
		return feeAgreed;
	}

	public void setFeeAgreed(String feeAgreed) {
		this.feeAgreed = feeAgreed;
	}

	public String getReduceRemnantAgreed() {
		return reduceRemnantAgreed;
	}

	public void setReduceRemnantAgreed(String reduceRemnantAgreed) {
		this.reduceRemnantAgreed = reduceRemnantAgreed;
	}

	public String getFeeManageAgreed() {
		return feeManageAgreed;
	}

	public void setFeeManageAgreed(String feeManageAgreed) {
		this.feeManageAgreed = feeManageAgreed;
	}

}
