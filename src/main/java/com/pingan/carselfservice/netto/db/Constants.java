/*
 * Holds the database name and version used by BaseSQLiteHelper, plus the server request paths,
 * given without a host, that match the HttpService queries.
 */
package com.pingan.carselfservice.netto.db;

public class Constants {
    public static final String DATABASE_NAME = "pingan_carselfservice.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes BaseSQLiteHelper.onUpgrade drop and recreate
     * both cache tables, losing all cached rows.
     */
    public static final int DATABASE_VERSION = 1;
	public static final int SERVERDB_SAVEFLAG = 1;
	
	
	// 省列表请求
	public static final String SERVICE_getProvince = "/property_insurance/pa18AutoInquiry/mobile/queryProvinceList.do";

	// 区域列表请求
	public static final String SERVICE_getCity = "/property_insurance/pa18AutoInquiry/mobile/queryCityListByProvinceCode.do";

	// 出现理赔/理赔记录
	public static final String SERVICE_getPledgeList = "/QueryAction/getPledgeClassListFromCsmsToMobile.gy";

	// 理赔（大病医疗）/理赔详情
	public static final String SERVICE_getPledge = "/QueryAction/getPledgeDetailFromCsmsToMobileById.gy";
	//案件详情
	public static final String SERVICE_getClaimCaseDetailInfoApp = "/QueryAction/queryClaimCaseDetailInfoApp.gy";

	// 获取平安各网点信息接口
	public static final String SERVICE_getPartnerLl = "/BaseDataAction/getPartnerLl.gy";

	// 理赔网点列表
	public static final String SERVICE_getClaimsOutlets = "/QueryAction/queryClaimsOutletsOrQuickClaimsCenter.gy";

	
}
