// Stand-in for AMap's map SDK (com.amap.api.maps.model): a filled polygon.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private int fillColor;
	private float strokeWidth = 10f;

	public PolygonOptions add(LatLng... latLngs) {
		points.addAll(Arrays.asList(latLngs));
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
