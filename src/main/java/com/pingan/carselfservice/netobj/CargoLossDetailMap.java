/*
 * One line of a cargo loss: fee name, specification, last quantity and last unit damage, each a
 * String that starts null.
 */
package com.pingan.carselfservice.netobj;

public class CargoLossDetailMap {
	private String feeName;
	private String specification;
	/**
	 * Quantity and unit value are stored apart and never multiplied here; a line total needs both
	 * parsed by the caller.
	 */
	private String quantityLast;
	private String unitDamageLast;

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getQuantityLast() {
		return quantityLast;
	}

	public void setQuantityLast(String quantityLast) {
		this.quantityLast = quantityLast;
	}

	public String getUnitDamageLast() {
		return unitDamageLast;
	}

	public void setUnitDamageLast(String unitDamageLast) {
		this.unitDamageLast = unitDamageLast;
	}
}
