// Stand-in for AMap's map SDK (com.amap.api.maps), whose served 3D map needs native code: the map keeps the
// camera and the overlays the app adds (readable through getOverlays), and its screenshot is a bitmap of the view.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;

public class AMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Object> overlays = new ArrayList<Object>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng target;
	private float zoom = 10f;
	private OnMapClickListener onMapClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom.floatValue();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		overlays.clear();
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
	}

	/**
	 * Does nothing here, so a LocationSource passed to setLocationSource is never activated;
	 * AMap's map calls its activate when the location layer is turned on.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void addPolyline(PolylineOptions options) {
		overlays.add(options);
	}

	public void addPolygon(PolygonOptions options) {
		overlays.add(options);
	}

	public void addMarker(MarkerOptions options) {
		overlays.add(options);
	}

	public void addTileOverlay(TileOverlayOptions options) {
		overlays.add(options);
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void getMapScreenShot(OnMapScreenShotListener listener) {
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		listener.onMapScreenShot(bitmap);
	}

	/** What the app has drawn on the map, in order. */
	public List<Object> getOverlays() {
		return overlays;
	}

	public LatLng getCameraTarget() {
		return target;
	}

	public float getCameraZoom() {
		return zoom;
	}

	/** A tap on the map view: the listener gets the camera's target. */
	void click() {
		if (onMapClickListener != null) {
			// Here the listener gets the camera target, whereas AMap's map hands it the point that
			// was tapped.
			onMapClickListener.onMapClick(target);
		}
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}
}
