/*
 * Holds one vehicle damage-assessment line item: fee name, fee type, fee amount and count, all
 * kept as strings with no parsing.
 */
package com.pingan.carselfservice.netobj;

/**
 * 车辆定损明细（费用名称、类型、金额、数量），均为字符串
 */
public class BillDetailMap {
	private String feeName;
	private String feeType;
	private String feeAmount;
	private String count;

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(String feeAmount) {
		this.feeAmount = feeAmount;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
