// Stand-in for AMap's map SDK (com.amap.api.maps.model): a tile layer and its provider.
package com.amap.api.maps.model;

public class TileOverlayOptions {

	private TileProvider tileProvider;
	private boolean diskCacheEnabled = true;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions diskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
		return this;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}
}
