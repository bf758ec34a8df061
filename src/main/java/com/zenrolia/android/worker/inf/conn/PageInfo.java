/*
 * Holds the paging numbers of a list request or answer as nullable Integers, so a number never set
 * reads as null rather than 0. defaultPageInfo gives page 0 at ten rows, and nextPage derives the
 * following request from the current one without changing it.
 */
package com.zenrolia.android.worker.inf.conn;

/**
 * Paging of a list answer; pages count from 0. Numbers the server leaves out stay null.
 */
public class PageInfo {
	public static final int DEFAULT_PAGE_SIZE = 10;

	private Integer pageIndex;
	private Integer pageSize;
	private Integer pageCount;
	private Integer count;
	private Integer totalCount;

	public static PageInfo defaultPageInfo() {
		PageInfo pageInfo = new PageInfo();
		pageInfo.pageIndex = 0;
		pageInfo.pageSize = DEFAULT_PAGE_SIZE;
		return pageInfo;
	}

	/**
	 * The following page, keeping the size and the counts known so far.
	 */
	public PageInfo nextPage() {
		PageInfo next = new PageInfo();
		// A missing index starts again at page 0 instead of failing on unboxing; index 2 gives 3.
		next.pageIndex = pageIndex == null ? 0 : pageIndex + 1;
		next.pageSize = pageSize == null ? DEFAULT_PAGE_SIZE : pageSize;
		next.pageCount = pageCount;
		next.count = count;
		next.totalCount = totalCount;
		return next;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

	/**
	 * Setters take a plain int, so once a field is set it can never be null again.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
