/*
 * Declares the server queries the app can make, each returning an HttpRet: province and city
 * lists, claim records and details, case details, and outlet searches by coordinates, area code
 * and keyword.
 */
package com.pingan.carselfservice.netto;

public interface HttpService {

	// 省列表请求
	public HttpRet getProvince(String type);

	// 区域列表请求
	public HttpRet getCityByProvinceId(String type , String provinceCode);
	
	// 出现理赔/理赔记录
	public HttpRet getPledgeObjs();
	
	// 理赔（大病医疗）/理赔详情
	public HttpRet getPledgeObj(String detail_id);

	public HttpRet getClaimCaseDetailInfoApp(String policyId , String reportId);


	// 调用获取平安各网点信息接口
	public HttpRet getPartnerLl(String report_id , String longitude , String latitude , String policy_id , String area_code , String keyword , String query_type);

	// 查询某类型各个网点信息  服务网络
	public HttpRet queryClaimsOutlets(String longitude , String latitude , String area_code , String keyword);
}
