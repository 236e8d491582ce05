/*
 * Typed response with data, a data array and string paging totals; the constructors preset code
 * and message, leaving message null when it is omitted.
 */
package com.cm.http.entity;

public class ResultEntityV2<T> extends NetEntity {

	public String totalResult;
	public String totalPage;
	public String fileType;

	public T[] dataList;
	public T data;

	public ResultEntityV2() {

	}

	public ResultEntityV2(int code) {
		this(code, null);
	}

	public ResultEntityV2(int code, String resultMsg) {
		this.code = code;
		this.resultMsg = resultMsg;
	}
}
