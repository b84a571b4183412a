package com.pingan.carselfservice.netto;

/**
 * Every request method here returns its result as an HttpRet.
 */
public interface HttpService {

	// 省列表请求
	public HttpRet getProvince(String func);

	// 区域列表请求
	public HttpRet getCityByProvinceId(String provinceId , String func);
	
	// 出现理赔/理赔记录
	public HttpRet getPledgeObjs();
	
	// 理赔（大病医疗）/理赔详情
	public HttpRet getPledgeObj(String pledgeId);

	public HttpRet getClaimCaseDetailInfoApp(String CASENUM , String func);


	/*调用获取平安各网点信息接口
	 *	isShenZhen:
	 *		是否是深圳分公司  1 表示：是   0：表示市否
	 *	cityCode:
	 *		当前城市编码
	 *	serviceCode:
	 *		查询渠道号  客户端查询：app|android|  人保官网：11
	 *	useFlag:
	 *		使用标志（若无，则是默认查询全部，0：理赔网点查询接口，1：快速理赔服务中心查询接口，2：代理人查询接口）
	 *	mp:
	 *		各网点类型（0：汽车 1：车险 2：家财）
	 */
	public HttpRet getPartnerLl(String isShenZhen , String cityCode , String serviceCode , String useFlag , String mp , String type , String func);

	// 查询某类型各个网点信息  服务网络
	public HttpRet queryClaimsOutlets(String useFlag , String insureYear , String lon /*经度*/ , String lat /*维度*/);
}
