/*
 * Bean for one list answer: rows, paging numbers, a status with its message and a raw data string.
 * Every field stays null, or 0 for status, until a setter runs, so callers must check which list
 * was filled.
 */
package com.zenrolia.android.worker.inf.conn;

import java.util.List;

/**
 * One page of rows: dataInfo as the server sends it, list as the transformers hand it on.
 */
public class QueryResult<T> {
	private List<T> list;
	private List<T> dataInfo;
	private PageInfo pageInfo;
	private int status;
	private String message;
	private String data;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public List<T> getDataInfo() {
		return dataInfo;
	}

	public void setDataInfo(List<T> dataInfo) {
		this.dataInfo = dataInfo;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
