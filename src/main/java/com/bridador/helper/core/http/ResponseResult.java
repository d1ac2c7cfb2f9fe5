/*
 * Gson target for list responses; URLConnectionDaoAPI reports null or empty rows as an empty
 * result, whatever code and total say.
 */
package com.bridador.helper.core.http;

import java.util.List;

/**
 * 接口返回：code，总数和数据行
 */
public class ResponseResult<T> {

	private int code;
	private int total;
	private List<T> rows;

	public int getCode() {
		return code;
	}

	public int getTotal() {
		return total;
	}

	public List<T> getRows() {
		return rows;
	}
}
