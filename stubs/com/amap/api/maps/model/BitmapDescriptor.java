// Stand-in for AMap's map SDK (com.amap.api.maps.model): an icon, as a bitmap or a drawable resource.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}
}
