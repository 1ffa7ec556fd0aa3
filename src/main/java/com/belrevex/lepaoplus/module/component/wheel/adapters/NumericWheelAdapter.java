/*
 * Shows consecutive integers on a wheel, mapping index i to the text of minValue + i.
 */
package com.belrevex.lepaoplus.module.component.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：依次显示 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both bounds are inclusive: for 1 to 12 the count is 12, and index 11 shows "12".
		return maxValue - minValue + 1;
	}
}
