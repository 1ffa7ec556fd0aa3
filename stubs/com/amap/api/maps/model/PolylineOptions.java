// Stand-in for AMap's map SDK (com.amap.api.maps.model): a line through points, its colour and dotting.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();
	private boolean visible = true;
	private float width = 10f;
	private boolean dottedLine;
	private int color = 0xFF000000;

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng latLng : latLngs) {
			points.add(latLng);
		}
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * Width and visibility have no getters in this stub, unlike AMap's class with getWidth and
	 * isVisible.
	 */
	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public boolean isDottedLine() {
		return dottedLine;
	}
}
