/*
 * Shows a finished exercise's track on an AMap screen, taking the exercise from the shared
 * ExerciseMediator. onCreate runs initData, initView and initLocation in that order: the speeds
 * and exercise must load before the views read them, and the map must exist before the location
 * source is attached. initView places the camera, adds a tile overlay and the China mask, then
 * starts drawTrack, which adds markers and the colored route through MapUtil. Buttons switch the
 * map type, toggle the layer panel or recenter the camera, falling back to a single location fix.
 * Lifecycle callbacks are forwarded to the MapView and LocationRequest.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.TileOverlayOptions;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.util.GDMapTielProvider;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @ClassName: ResultMapActivity
 * @Description: 显示运动的轨迹
 */
public class ResultMapActivity extends Activity implements LocationRequest.OnLocationGetCallBack {

	private static final String TAG = "ResultMapActivity";
	
	private Activity context = this;
	private final int statusBarH = 50;
	
	private Exercise exercise;
	private ExerciseMediator exerciseMediator;
	private UserMediator userMediator;
	private MapView mapView;
	
	private AMap screenMap;
	/**
	 * Set only when the location button finds no track points; onLocationGet clears it after the
	 * first successful fix, so later fixes leave the camera alone.
	 */
	private boolean needLocate = false;
	private double maxSpeed;
	private double minSpeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_map);
		
		// Mediators are looked up by string key, and the exercise comes from the one stored under
		// "SportMediator".
		userMediator = (UserMediator) MediatorManager.getInstance(this).get("UserMediator");
		exerciseMediator = (ExerciseMediator) MediatorManager.getInstance(this).get("SportMediator");

		initData();
		initView(savedInstanceState);
		initLocation();
		LocationRequest.getInstance(context).bindLocationGetCallback(this);
	}

	private void initData() {
		exercise = exerciseMediator.getExercise();
		maxSpeed = exercise.getMaxSpeed();
		minSpeed = exercise.getMinSpeed();
	}
	
	private void initLocation() {
		LocationRequest locationRequest = LocationRequest.getInstance(context).bindLocationGetCallback(this);
		// Skipped when the map or the request is null, which leaves the my-location layer off.
		if (screenMap != null && locationRequest != null) {
			screenMap.setMyLocationStyle(locationRequest.getLocationStyle(false));
			screenMap.setLocationSource(locationRequest.getMapLocationProxy());
			screenMap.setMyLocationEnabled(true);
		}	
	}

	private void initView(Bundle savedInstanceState) {
		TextView minSpeedView = (TextView) findViewById(R.id.min_speed);
		TextView maxSpeedView = (TextView) findViewById(R.id.max_speed);
		
		minSpeedView.setText(Utils.formatDecimal2(minSpeed));
		maxSpeedView.setText(Utils.formatDecimal2(maxSpeed));
		
		//Default show
		findViewById(R.id.btn_default).setBackgroundResource(R.color.blue_5b7891);
		
		mapView = (MapView) findViewById(R.id.result_big_map);
		// MapView must receive onCreate with the saved state before getMap is used; the other
		// lifecycle methods below forward their calls in the same way.
		mapView.onCreate(savedInstanceState);
		
		MCLog.d(TAG+".map", "mapView = " + mapView);
		
		if (screenMap == null) {
			screenMap = mapView.getMap();
		}
		mapView.setDrawingCacheEnabled(false);
		screenMap.clear();
		
		// The camera centers on the midpoint of start and finish; with factor 0.09, a 5000 m route
		// scales to 450 and gets zoom 15.
		screenMap.moveCamera(CameraUpdateFactory
				.newLatLngZoom(MapUtil.getCenterLatLngtPoint(exercise),
						MapUtil.getGDZoomLevel(exercise,0.09f)));
		screenMap.getUiSettings().setAllGesturesEnabled(true);
		screenMap.getUiSettings().setMyLocationButtonEnabled(false);
		screenMap.getUiSettings().setScaleControlsEnabled(true);
		screenMap.getUiSettings().setZoomControlsEnabled(true);
		screenMap.getUiSettings().setLogoPosition(0);
		screenMap.getUiSettings().setTiltGesturesEnabled(false);
		screenMap.getUiSettings().setRotateGesturesEnabled(false);
		
		// Draws 256x256 tiles from GDMapTielProvider over the base map without caching them on
		// disk.
		screenMap.addTileOverlay(new TileOverlayOptions()
                                     .tileProvider(new GDMapTielProvider(256, 256))
                                     .diskCacheEnabled(false));
		screenMap.addPolygon(MapUtil.getChinaCoveringMask());

		// drawTrack returns at once, and its markers and route are added from a background thread.
		drawTrack();
		screenMap.setMapType(AMap.MAP_TYPE_NORMAL);
	}

	private void drawTrack() {
		new AsyncTask<Object, Object, Boolean>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Boolean doInBackground(Object... params) {
				
				long startTime = System.currentTimeMillis();
				
				// Start, end and photo markers are added before the route.
				boolean isAddPhotoMaker = drawToMap();

				long photoTime = System.currentTimeMillis();

				// The speed range is split into thirds. With min 2 and max 11, diff is 3, so low
				// is 5 and high is 8. Stretches averaging 5 or less are red and those averaging 8
				// or more are green.
				double diffSpeed = (maxSpeed - minSpeed) / 3;
				double highSpeed = maxSpeed - diffSpeed;
				double lowSpeed = minSpeed + diffSpeed;

				boolean isAddLineMakerOk = MapUtil.addGDColorfulRouteOverlay(exercise, screenMap, lowSpeed, highSpeed);

				long routeTime = System.currentTimeMillis();
                MCLog.i(TAG, "startTime-->routeTime: " + (photoTime - startTime) + "ms");
                MCLog.i(TAG, "routeTime-->photoTime: " + (routeTime - photoTime) + "ms");
				
				// Returns false when any step did, which includes an exercise with no photos or
				// with fewer than two items; onPostExecute then only logs an error.
				return isAddPhotoMaker && isAddLineMakerOk;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result == false) {
					MCLog.e(TAG, "drawTrack（）点或图片在地图上绘制出现问题，");
				}
			}

		}.execute();
	}
	
	private boolean drawToMap() {
		boolean isaddStartEndMark = MapUtil.addStartEndMark(exercise, screenMap, R.drawable.sport_map_start,
				R.drawable.sport_map_end);
		boolean isAddPhotoMaker = MapUtil.addGDPhotoOverlay(exercise, screenMap, R.drawable.sport_map_photo);
		return isaddStartEndMark && isAddPhotoMaker;
	}
	
	public void onClickClose(View target) {
		finish();
	}

	public void onClickLocation(View target) {
		List<ExerciseItem> items = exercise.getExerciseItems();
		// With track points, the camera jumps to the last one at zoom 18; with none, it waits for
		// a location fix handled in onLocationGet.
		if (items.size() > 0) {
			ExerciseItem lastItem = items.get(items.size() - 1);
			moveToPoint(new LatLng(lastItem.getLatitude(), lastItem.getLongitude()));
		} else {
			needLocate = true;
			LocationRequest.getInstance(this).bindLocationGetCallback(this).startWithAddress();
		}
	}
	
	private void moveToPoint(LatLng geoPoint) {
		screenMap.moveCamera(CameraUpdateFactory.newLatLngZoom(geoPoint, 18f));
	}

	public void onClickLayer(View target) {
		View btnLayer = findViewById(R.id.btn_layer);
		View layerLayout = findViewById(R.id.layer_layout);
		// The panel's visibility serves as the toggle state, and the button background shows
		// whether the panel is open.
		if (layerLayout.getVisibility() == View.GONE) {
			layerLayout.setVisibility(View.VISIBLE);
			btnLayer.setBackgroundResource(R.color.blue_2d8fd5);
		} else {
			layerLayout.setVisibility(View.GONE);
			btnLayer.setBackgroundResource(R.drawable.sel_sport_map_bottom_btn_bg);
		}
	}
	
	public void onClickLayerDefault(View target) {
		// The selected type's button takes blue_5b7891 and the other takes blue_49a6e7, matching
		// the default set in initView; nothing changes when that type is already shown.
		if (screenMap.getMapType() != AMap.MAP_TYPE_NORMAL) {
			screenMap.setMapType(AMap.MAP_TYPE_NORMAL);
			findViewById(R.id.btn_default).setBackgroundResource(R.color.blue_5b7891);
            findViewById(R.id.btn_satellite).setBackgroundResource(R.color.blue_49a6e7);
		}
	}
	
	public void onClickLayerSatellite(View target) {
		if (screenMap.getMapType() != AMap.MAP_TYPE_SATELLITE) {
			screenMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            findViewById(R.id.btn_default).setBackgroundResource(R.color.blue_49a6e7);
			findViewById(R.id.btn_satellite).setBackgroundResource(R.color.blue_5b7891);
		}		
	}

	@Override
	public void onLocationGet(boolean isSuccess, AMapLocation loc) {
		// Fixes that arrive while needLocate is false, such as those from the updates started in
		// onResume, are ignored.
		if(isSuccess && screenMap != null && loc != null && needLocate){
			needLocate = false;
			LatLng geoPoint = new LatLng(loc.getLatitude(),loc.getLongitude());
			moveToPoint(geoPoint);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		mapView.onResume();
		// Location updates run only while the activity is in the foreground; onPause stops them.
		LocationRequest.getInstance(context).bindLocationGetCallback(this).start();
		super.onResume();
        MobclickAgent.onPageStart( TAG );
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		mapView.onPause();
		LocationRequest.getInstance(context).bindLocationGetCallback(this).stop();
		super.onPause();
        MobclickAgent.onPageEnd( TAG );
        MobclickAgent.onPause(this);
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		mapView.onDestroy();
	}

}
