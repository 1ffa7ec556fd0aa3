/*
 * Collects amap LatLng points that share one int colour and one dotted-line flag. Points are only
 * appended through addPolylineLatLngs, and the getter hands back the live list rather than a copy.
 */
package com.belrevex.lepaoplus.model.sport;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

public class PolylineLatLngPool {
	
	private int color;
	private ArrayList<LatLng> polylineLatLngs = new ArrayList<LatLng>();
	private boolean isDottedLine;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public ArrayList<LatLng> getPolylineLatLngs() {
		return polylineLatLngs;
	}

	public void addPolylineLatLngs(LatLng latlng) {
		this.polylineLatLngs.add(latlng);
	}

	public boolean isDottedLine() {
		return isDottedLine;
	}

	public void setDottedLine(boolean isDottedLine) {
		this.isDottedLine = isDottedLine;
	}
	
}
