/*
 * Unit tests for Page's paging counters and for the texts that MCException and MCNetworkException
 * give users. They need no Robolectric runner.
 */
package com.belrevex.lepaoplus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevex.lepaoplus.core.exception.MCNetworkException;

import org.junit.Test;

public class PageTest {

	/**
	 * The ranking lists load the current page, take the page count from the answer, then move on
	 * while hasNext() holds; the "more" footer shows while it still holds.
	 */
	@Test
	public void pagingWalksEveryPageOnceAndStartsOverOnClear() {
		Page page = new Page();
		assertEquals(0, page.getPageIndex());
		assertTrue(page.getPageSize() > 0);

		int loaded = 0;
		// Each pass stands for one page load that reports 3 pages. hasNext() holds while the index
		// is below the count, so at index 2 it still allows next(). That leaves the index at 3 and
		// ends the loop after three loads.
		do {
			assertEquals(loaded, page.getPageIndex());
			page.setPageCount(3);
			loaded++;
			if (page.hasNext()) {
				page.next();
			}
		} while (page.hasNext());
		assertEquals(3, loaded);
		assertEquals(3, page.getPageIndex());

		page.clear();
		assertEquals(0, page.getPageIndex());
		// clear() also resets the page count, so hasNext() stays false until a new count arrives.
		assertFalse(page.hasNext());
		page.setPageCount(1);
		assertTrue(page.hasNext());
	}

	@Test
	public void aServerCodeBecomesTheTextTheUserSees() {
		assertEquals("此账号已存在", new MCException(1005).getMessage());
		// A code without its own text falls back to the generic failure message.
		assertEquals("操作失败", new MCException(4242).getMessage());
		assertEquals("网络异常", new MCNetworkException().getMessage());
	}
}
