package com.belrevex.lepaoplus.module.component.wheel;

/**
 * getItem may return null, so callers must handle a null item text.
 */
public interface WheelAdapter {
	/**
	 * 获取总条目个数
	 * @return the items count
	 */
	int getItemsCount();

	/**
	 * 根据索引获取字符串
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * 获取最长的字符串
	 * @return the maximum length of item text
	 */
	int getMaximumLength();
}
