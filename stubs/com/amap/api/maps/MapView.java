// Stand-in for AMap's map SDK (com.amap.api.maps), whose served 3D map needs native code: a plain view of one
// solid colour that takes the lifecycle calls and hands out its AMap; a click on it is a click on the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
		// A flat colour stands in for the map; AMap's MapView renders tiles itself.
		setBackgroundColor(Color.rgb(207, 227, 200));
		setClickable(true);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		map.click();
		return handled;
	}
}
