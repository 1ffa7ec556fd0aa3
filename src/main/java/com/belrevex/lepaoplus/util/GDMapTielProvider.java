/*
 * Supplies the map SDK's tile overlay with one image address per tile, filling the column, row and
 * zoom level into a fixed template.
 */
package com.belrevex.lepaoplus.util;

import com.amap.api.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 高德地图瓦片：按行列号和缩放级别给出瓦片图片的地址，供 TileOverlayOptions.tileProvider 使用。
 */
public class GDMapTielProvider extends UrlTileProvider {

	/** 高德公开的矢量底图瓦片地址，x、y 为瓦片行列号，z 为缩放级别 */
	private static final String TILE_URL = "http://webrd0%d.is.autonavi.com/appmaptile?lang=zh_cn&size=1&scale=1&style=8&x=%d&y=%d&z=%d";

	public GDMapTielProvider(int width, int height) {
		super(width, height);
	}

	@Override
	public URL getTileUrl(int x, int y, int zoom) {
		// 四个子域名轮流分担瓦片请求
		int server = (x + y) % 4 + 1;
		try {
			// Locale.US keeps the digits ASCII under any device language. For non-negative indexes
			// the subdomain number is 1 to 4: x=5, y=2 gives 7 % 4 + 1 = 4.
			return new URL(String.format(Locale.US, TILE_URL, server, x, y, zoom));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A null URL goes back to the overlay for this tile.
			return null;
		}
	}
}
