/*
 * Holds one service pledge: id, sort order, title and content, all as strings; the content is
 * stored as received.
 */
package com.pingan.carselfservice.netobj;

/**
 * 服务承诺：编号、排序、标题、内容（段落以 "#&#" 分隔）
 */
public class PledgeObj {
	private String detail_id;
	private String promise_order;
	private String promise_title;
	private String promise_content;

	public String getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}

	public void setPromise_order(String promise_order) {
		this.promise_order = promise_order;
	}

	public String getPromise_title() {
		return promise_title;
	}

	public void setPromise_title(String promise_title) {
		this.promise_title = promise_title;
	}

	public String getPromise_content() {
		return promise_content;
	}

	public void setPromise_content(String promise_content) {
		this.promise_content = promise_content;
	}
}
