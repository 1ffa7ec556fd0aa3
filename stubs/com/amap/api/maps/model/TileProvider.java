// Stand-in for AMap's map SDK (com.amap.api.maps.model): the source of map tiles.
package com.amap.api.maps.model;

/**
 * Lacks getTile(x, y, zoom), which AMap's TileProvider declares.
 */
public interface TileProvider {

	int getTileWidth();

	int getTileHeight();
}
