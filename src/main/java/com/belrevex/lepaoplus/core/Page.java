package com.belrevex.lepaoplus.core;

/**
 * Paging state of a list loaded from the server. pageIndex counts from 0; pageCount is set from
 * each response, so hasNext() is true while pageIndex still names a page that exists.
 */
public class Page {

	public static final int DEFAULT_PAGE_SIZE = 10;

	private int pageIndex = 0;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int pageCount = 0;

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean hasNext() {
		return pageIndex < pageCount;
	}

	public void next() {
		pageIndex++;
	}

	/**
	 * Back to the first page, with no page count known yet.
	 */
	public void clear() {
		pageIndex = 0;
		pageCount = 0;
	}
}
