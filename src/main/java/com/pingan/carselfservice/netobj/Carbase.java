/*
 * Groups a list of CaibillMap records with a list of BillDetailMap records; both start null and
 * are stored and returned by reference, without copying.
 */
package com.pingan.carselfservice.netobj;

import java.util.List;

public class Carbase   {
		private List<CaibillMap> caibillMaps;
		private List<BillDetailMap> billDetailMaps;

		public List<CaibillMap> getCaibillMaps() {
			return caibillMaps;
		}

		public void setCaibillMaps(List<CaibillMap> caibillMaps) {
			this.caibillMaps = caibillMaps;
		}

		public List<BillDetailMap> getBillDetailMaps() {
			return billDetailMaps;
		}

		public void setBillDetailMaps(List<BillDetailMap> billDetailMaps) {
			this.billDetailMaps = billDetailMaps;
		}
	
}
