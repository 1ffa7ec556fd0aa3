/*
 * Turns a recorded exercise into AMap content. It picks a camera zoom level from the route length
 * and adds start, end and photo markers. It splits the route into colored polylines by speed, and
 * it also gives a center point, a grey rectangle over China and a translucent bitmap. Every public
 * method is static and reads the Exercise it is given. The route and marker methods add overlays
 * straight onto the given AMap and return false when there are too few points or photos. The only
 * shared state is the constant zoom-scale table and the four corner points.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.model.sport.PolylineLatLngPool;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {
	private static final String TAG = "MapUtil";

	//该表手动计算所得，scales[0]代表地图缩放级别为 3 时候的scale		最小值为 ：3
	private static final int[] scales = new int[] { 2000000, 1000000, 500000,
			200000, 100000, 50000, 25000, 20000, 10000,5000,2000,1000,500,200,100,50 };

	/**
	 * 获取两个点的直接距离
	 * @param startItem
	 * @param endItem
	 * */
	public static double getDistance(ExerciseItem startItem, ExerciseItem endItem) {
		// calculateLineDistance gives the straight-line distance in meters between the two fixes
		// and ignores any path taken between them.
		return AMapUtils.calculateLineDistance(
				new LatLng(startItem.getLatitude(), startItem.getLongitude()), 
				new LatLng(endItem.getLatitude(), endItem.getLongitude()));
	}
	
	/**
	 * 显示时间，结果可能是 1h12m45s,12m45s,45s , 仅作显示用 
	 * @param times 秒数
	 * */
	public static CharSequence formatTime(int times) {
		// Hours and minutes are added only when nonzero, but seconds always are: 4365 gives 1
		// hour, 765 % 3600 / 60 = 12 minutes and 45 seconds, so "1h12m45s"; 3600 gives "1h0s" and
		// 0 gives "0s".
		String durationStr = "";
		final long h = times / (60 * 60);
		if (h != 0) {
			durationStr += h + "h";
		}
		final long m = times % (60 * 60) / 60;
		if (m != 0) {
			durationStr += m + "m";
		}
		durationStr += times % 60 + "s";
		
		return durationStr;
	}

	// x = distance * factor
	public static float getGDZoomLevel(Exercise exercise,  float factor) {
		//缩放级别从3-18
		float defaultZoomLevel = 0;
		// Needs at least two items; with zero or one the level stays 0 and that is returned.
		List<ExerciseItem> orderItems = exercise.getExerciseItems();
		if (orderItems.size() > 1) {
			LatLng stPoint = new LatLng(orderItems.get(0).getLatitude(),
					 			        orderItems.get(0).getLongitude());
			LatLng enPoint = new LatLng(orderItems.get(orderItems.size() - 1).getLatitude(),
					 			 		orderItems.get(orderItems.size() - 1).getLongitude());
			
			double distance = AMapUtils.calculateLineDistance(stPoint, enPoint);
			
			//取直线距离与运动距离中较大的一个
			if (distance < exercise.getDistance()) {
				distance = exercise.getDistance();
			}
			
			MCLog.d(TAG, "distance = " + distance);
			
			// The scaled distance is matched against the table, where entry i stands for zoom i+3.
			// For example, 5000 with factor 0.09 gives 450, which lies between 500 and 200 at
			// i=12, so the zoom is 15. The loop stops one pair short of the end, so on its own it
			// yields at most 17.
			double fixedDiatance = distance * factor;
			MCLog.d(TAG, "factor = " + factor);
			for(int i=0; i < scales.length-1; i++) {
				
				// Both bounds are inclusive, so a value equal to an entry matches the earlier pair
				// and gets the lower zoom. Values above 2000000 match nothing and leave the level
				// at 0.
				if(fixedDiatance <= scales[i] && scales[i+1] <= fixedDiatance){
					defaultZoomLevel = i+3;
					break;
				}
			}
			// A route shorter than the smallest scale (below 50) gets the closest view, capped below.
			if (fixedDiatance < scales[scales.length - 1]) {
				// 16 entries plus 3 gives 19, which the cap below lowers to 18.
				defaultZoomLevel = scales.length + 3;
			}
		}
		MCLog.d(TAG,"defaultZoomLevel = " + defaultZoomLevel);
		//最大缩放为18
		defaultZoomLevel = defaultZoomLevel < 18 ? defaultZoomLevel : 18;
		return defaultZoomLevel;
	} 
	
	/**
	 * 多颜色显示
	 */
	public static boolean addGDColorfulRouteOverlay(Exercise exercise, AMap screenMap,double lowSpeed, double highSpeed) {
		// Each pair of neighbouring items forms one stretch colored by its start item. The stretch
		// is white when that item is paused or has lost signal. Otherwise the mean of both speeds
		// is compared with the thresholds: at or below low is red, at or above high is green, and
		// anything between is yellow.
		List<ExerciseItem> orderItems = exercise.getExerciseItems();
		if (orderItems.size() > 1) {
			List<PolylineLatLngPool> plos = new ArrayList<PolylineLatLngPool>();
			PolylineLatLngPool polylineLatLngPool = new PolylineLatLngPool();
			//每一小段可能出现不同速度显示，此外在休息状态和信号丢失的时候需要显示为白色
			for ( int i = 0; i < orderItems.size() - 1; i++) {
				ExerciseItem itemStart = orderItems.get(i);
				ExerciseItem itemEnd   = orderItems.get(i+1);
				LatLng startLatLng = new LatLng(itemStart.getLatitude(), itemStart.getLongitude());	
				if (itemStart.getIsPaused() == 1 || itemStart.getIsLostSignal() == 1) {
					polylineLatLngPool = contrastPolylineOptions(polylineLatLngPool, Color.WHITE, startLatLng, plos);
				} else {
					double speed = (itemStart.getSpeed() + itemEnd.getSpeed()) / 2.0;
					if (speed <= lowSpeed) {
						polylineLatLngPool = contrastPolylineOptions(polylineLatLngPool, Color.RED, startLatLng, plos);
					} else if (speed >= highSpeed) {
						polylineLatLngPool = contrastPolylineOptions(polylineLatLngPool, Color.GREEN, startLatLng, plos);
					} else {				
						polylineLatLngPool = contrastPolylineOptions(polylineLatLngPool, Color.YELLOW, startLatLng, plos);
					} 
				}	
				// The start point is added after a possible color switch, so it closes the old
				// polyline and also opens the new one, leaving no gap where the color changes.
				polylineLatLngPool.addPolylineLatLngs(startLatLng);
			}
			//补上最后一个点，并保存最后一段
			if (polylineLatLngPool != null) {
				// The loop adds only start points, so the final item's point is appended here and
				// the still-open pool is stored.
				polylineLatLngPool.addPolylineLatLngs(new LatLng(orderItems.get(orderItems.size() - 1).getLatitude(), orderItems.get(orderItems.size() - 1).getLongitude()));	
				plos.add(polylineLatLngPool);
			}
			
			// Converting to HSV and back with alpha 255 makes each stored color fully opaque
			// before drawing; the hsv array is reused for every pool.
			float[] hsv = new float[3];
			for (PolylineLatLngPool plo : plos) {
				Color.colorToHSV(plo.getColor(), hsv);
				plo.setColor(Color.HSVToColor(255, hsv));
				// Each pool becomes one 20-pixel polyline; white pools are dashed because
				// contrastPolylineOptions sets the dotted flag only for white.
				screenMap.addPolyline(new PolylineOptions().
				                                addAll(plo.getPolylineLatLngs())
				                               .visible(true).width(20f).setDottedLine(plo.isDottedLine())
				                               .color(plo.getColor()));	         
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 用来处理颜色对比的问题，颜色变化时结束当前段并开始新的一段
	 * @param polylineLos，暂存的点
	 * @param color
	 * @param currentLatLng
	 * @param plos
	 * @return 当前使用的段
	 */
	private static PolylineLatLngPool contrastPolylineOptions(PolylineLatLngPool polylineLos, int color,
			LatLng currentLatLng, List<PolylineLatLngPool> plos) {
		// When the color is unchanged, the same pool is returned and the caller keeps appending to
		// it. On a change, the boundary point closes the old pool, which goes into plos, and a
		// fresh pool takes the new color. The first pool carries whatever color a new
		// PolylineLatLngPool has.
		if (polylineLos.getColor() != color) {
			polylineLos.addPolylineLatLngs(currentLatLng);		
			plos.add(polylineLos);

			polylineLos = new PolylineLatLngPool();
			polylineLos.setColor(color);
			polylineLos.setDottedLine(color == Color.WHITE);
		}
		
		return polylineLos;
	}

	/**
	 * 添加开始与结束标志
	 */
	public static boolean addStartEndMark(Exercise exercise,AMap screenMap, int startMarkId,int endMarkID) {
		List<ExerciseItem> orderItems = exercise.getExerciseItems();
		if (orderItems.size() > 1) {
			LatLng stPoint = new LatLng(orderItems.get(0).getLatitude(),
					orderItems.get(0).getLongitude());
			
			LatLng enPoint = new LatLng(
					orderItems.get(orderItems.size() - 1).getLatitude(),
					orderItems.get(orderItems.size() - 1).getLongitude());
			
			screenMap.addMarker(new MarkerOptions().position(stPoint).icon(
					BitmapDescriptorFactory.fromResource(startMarkId)));
			
			screenMap.addMarker(new MarkerOptions().position(enPoint).icon(
					BitmapDescriptorFactory.fromResource(endMarkID)));
			
			return true;
		}
		return false;
	}

	/**
	 * 周边跑显示选中图片
	 */
	public static boolean addGDPhotoOverlay(Exercise exercise,AMap screenMap,int markId) {
		List<ExercisePhoto> photos = exercise.getExercisePhotos();
		if(photos.size() > 0){
	        for (int i = 0; i < photos.size(); i++) {
	        	ExercisePhoto photo = photos.get(i);
	        	// Photos whose latitude and longitude are both 0 get no marker, yet the method
	        	// still returns true once the list is nonempty.
	        	if (photo.getLatitude() != 0 || photo.getLongitude() != 0) {
			   		LatLng latlng = new LatLng(photo.getLatitude(),
				   		                       photo.getLongitude());
				   	screenMap.addMarker(new MarkerOptions()
												 .position(latlng)
												 .icon(BitmapDescriptorFactory.fromResource(markId)));
				} 	
			}
	        return true;
		}
		
		return false;
	}
	
	/**
	 * 起点与终点的中点，点数不足时返回null
	 */
	public static LatLng getCenterLatLngtPoint(Exercise exercise) {
		double latitude = 0.0; 
		double longitude = 0.0;
		
		List<ExerciseItem> orderItems = exercise.getExerciseItems();
		if (orderItems.size() > 1) {
			ExerciseItem stItem = orderItems.get(0);
			ExerciseItem enItem = orderItems.get(orderItems.size() - 1);
			//简易版本
			latitude = (stItem.getLatitude() + enItem.getLatitude()) / 2;
			longitude = (stItem.getLongitude() + enItem.getLongitude()) / 2;
			//中心点
			return new LatLng(latitude, longitude);
		}
		else {
			return null;
		}
	}
	
	/**
	 * These four corners span latitudes 2.85 to 53.66 and longitudes 73.5 to 135.10, and the
	 * polygon below lists them in an order that walks around the edge.
	 */
	private static LatLng CHINA_EAST_NORTH_LATLNG = new LatLng(53.66, 135.10);
	
	private static LatLng CHINA_WEST_NORTH_LATLNG = new LatLng(53.66, 73.5);
	
	private static LatLng CHINA_WEST_SOUTH_LATLNG = new LatLng(2.85, 73.5);
	
	private static LatLng CHINA_EAST_SOUTH_LATLNG = new LatLng(2.85, 135.10);
	
	/**
	 * 
	 * 功能描述: 获取中国全境的覆盖layer
	 * 注意事项:
	 *      (0-255)-->color的透明度
	 *
	 */
	public static PolygonOptions getChinaCoveringMask() {
		PolygonOptions  polygonOptions = new PolygonOptions();
		// The fill is grey at alpha 0x60 of 0xFF, and a stroke width of 0 draws no outline.
		polygonOptions.add(CHINA_EAST_NORTH_LATLNG,
				            CHINA_EAST_SOUTH_LATLNG,
				            CHINA_WEST_SOUTH_LATLNG,
				            CHINA_WEST_NORTH_LATLNG)
   								.fillColor(Color.parseColor("#60999999"))
   								.strokeWidth(0);
		return polygonOptions;
	}
	
	/**
	 * 
	 * 功能描述: 生成指定大小的半透明白色Bitmap，config为空时使用ARGB_8888
	 */
	public static Bitmap getBitmapFromColor(int width,int height,Bitmap.Config config){
		
		if(config == null)config = Bitmap.Config.ARGB_8888;
		
		// Bitmap.createBitmap throws IllegalArgumentException when width or height is 0 or less.
		Bitmap bitmap = Bitmap.createBitmap(width,
				                            height,
				                            config);
		// eraseColor fills every pixel with white at alpha 0x20.
		bitmap.eraseColor(Color.parseColor("#20FFFFFF"));
		return bitmap;
	}

}
