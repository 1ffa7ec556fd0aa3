// Stand-in for AMap's map SDK (com.amap.api.maps): the map's control switches; the plain stand-in map has none.
package com.amap.api.maps;

public class UiSettings {

	/**
	 * Every switch is ignored here, whereas AMap's map shows or hides the matching control.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}
}
