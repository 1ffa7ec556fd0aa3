/*
 * Base for wheel adapters: it keeps a lazily created list of data set observers and returns no
 * view for empty slots. Subclasses supply the item count and the item views.
 */
package com.belrevex.lepaoplus.module.component.wheel.adapters;

import java.util.LinkedList;
import java.util.List;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the wheel adapters: keeps the data set observers and has no empty item view.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	// 数据观察者
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on the first registration, so unregistering before any registration
		// does nothing.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
