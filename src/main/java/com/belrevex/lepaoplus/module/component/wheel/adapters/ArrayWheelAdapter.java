/*
 * Shows the elements of an array on a wheel. CharSequence elements are shown as they are and other
 * elements by toString. A null element or an out-of-range index gives null text.
 */
package com.belrevex.lepaoplus.module.component.wheel.adapters;

import android.content.Context;

/**
 * 数组滚轮适配器：依次显示数组各项的文字
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
