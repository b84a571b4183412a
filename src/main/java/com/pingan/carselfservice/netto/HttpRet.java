/*
 * Carries one request result: a return flag, a message and the parsed data as an untyped object.
 */
package com.pingan.carselfservice.netto;

/**
 * HttpService 请求结果：ret_flag "0" 表示成功，retObj 为解析出的数据
 */
public class HttpRet {
	private String ret_flag;
	private String ret_msg;
	private Object retObj;

	public String getRet_flag() {
		return ret_flag;
	}

	public void setRet_flag(String ret_flag) {
		this.ret_flag = ret_flag;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	public Object getRetObj() {
		return retObj;
	}

	public void setRetObj(Object retObj) {
		this.retObj = retObj;
	}
}
