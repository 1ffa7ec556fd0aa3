// Stand-in for AMap's map SDK (com.amap.api.maps.model): tiles fetched from a URL per x, y and zoom.
package com.amap.api.maps.model;

import java.net.URL;

/**
 * Never fetches these URLs; AMap's getTile downloads them.
 */
public abstract class UrlTileProvider implements TileProvider {

	private final int width;
	private final int height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	@Override
	public int getTileWidth() {
		return width;
	}

	@Override
	public int getTileHeight() {
		return height;
	}
}
