/*
 * Tracks one kilometre split of a workout. Exercise feeds each distance step, altitude and elapsed
 * time to newState, which updates the split's distance, climb, descent, duration and pace and
 * reports when a full kilometre has been covered. distance and lastDistance carry the workout's
 * running total, so the split length is their difference. The remaining members are plain fields
 * read and written through accessors.
 */
package com.belrevex.lepaoplus.model.sport;

import java.io.Serializable;

public class ExercisePace implements Serializable {
	private static final long serialVersionUID = 3632415563813723164L;
	
	private static final String TAG = ExercisePace.class.getSimpleName();
	
	private int id;
	private int exerciseId;
	private int pace;
	//波动配速，根据上一个公里的配速减去
	private int fluctuationPace;
	private long startTime;
	private double altitudeUp;
	private double altitudeDown;
	private long duration;
	private double distance;
	private double lastAltitude;
	private double lastDistance;
	private double maxAltitude;
	private double minAltitude;
	
	private double startAltitude;
	
	/**
	 * 根据当前海拔与累积的比较判断上升下降，返回是否跑过一公里
	 * @param currentAltitude
	 */
	public boolean newState(double distanceUnit, double currentAltitude, long currentTime){
		// distanceUnit is added to a running total, not to a per-split length.
		distance += distanceUnit;
		
		// Climb and descent are measured from startAltitude to the highest and lowest altitude
		// reached and clamped at 0; each is recomputed only when a new extreme appears.
		if(currentAltitude > maxAltitude){
			maxAltitude = currentAltitude;
			altitudeUp = maxAltitude-startAltitude;
			altitudeUp = altitudeUp>0?altitudeUp:0;
		}
		if(currentAltitude < minAltitude){
			minAltitude = currentAltitude;
			altitudeDown = startAltitude - minAltitude;
			altitudeDown = altitudeDown>0?altitudeDown:0;
		}
		// currentTime is on the same clock as startTime, so duration is the split's elapsed ms.
		duration = currentTime - startTime;
		
		// 配速
		double d = distance - lastDistance;
		// Milliseconds per metre equal seconds per kilometre: 300000 ms over 1000 m gives 300. A
		// pace above 18000 (5 hours per km) is set to 0.
		pace = d == 0 ? 0 : (int) (duration / d);
		// 取消超过5小时的配速
		pace = pace > 18000 ? 0 : pace;
		
		// 距离按10米取整，上次距离再取整到整公里，避免重复播报
		long cDistance = (long) (Math.round(distance/10) * 10);
		// Both distances are rounded to 10 m, and lastDistance is then cut to its whole kilometre.
		// With lastDistance 1004 the base is 1000: a total of 1996 rounds to 2000 and passes,
		// while 1994 rounds to 1990 and does not.
		long lDistance = (long) (Math.round(lastDistance/10) * 10);
		boolean isPass1000M = cDistance - lDistance / 1000 * 1000 >= 1000;
		
		return isPass1000M;
	}
	
	
	
	@Override
	public String toString() {
		return "ExercisePace [id=" + id + ", exerciseId=" + exerciseId
				+ ", pace=" + pace + ",fluctuationPace="+fluctuationPace+", startTime=" + startTime
				+ ", altitudeUp=" + altitudeUp + ", altitudeDown="
				+ altitudeDown + ", duration=" + duration + ", distance="
				+ distance + ", lastAltitude=" + lastAltitude
				+ ", lastDistance=" + lastDistance + "]";
	}

	public ExercisePace() {
	}

	public ExercisePace(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Sets only pace, fluctuation, start time, climb, descent and distance; duration, lastDistance
	 * and the altitude bounds stay 0.
	 */
	public ExercisePace(int pace, int fluctuationPace, long startTime, double altitudeUp,
			double altitudeDown, double distance) {
		super();
		this.pace = pace;
		this.startTime = startTime;
		this.altitudeUp = altitudeUp;
		this.altitudeDown = altitudeDown;
		this.distance = distance;
		this.fluctuationPace = fluctuationPace;
	}

	public int getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public int getPace() {
		return pace;
	}

	public void setPace(int pace) {
		this.pace = pace;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public double getAltitudeUp() {
		return altitudeUp;
	}

	public void setAltitudeUp(double altitudeUp) {
		this.altitudeUp = altitudeUp;
	}

	public double getAltitudeDown() {
		return altitudeDown;
	}

	public void setAltitudeDown(double altitudeDown) {
		this.altitudeDown = altitudeDown;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getLastAltitude() {
		return lastAltitude;
	}

	public void setLastAltitude(double lastAltitude) {
		this.lastAltitude = lastAltitude;
	}

	public double getLastDistance() {
		return lastDistance;
	}

	public void setLastDistance(double lastDistance) {
		this.lastDistance = lastDistance;
	}

	public double getStartAltitude() {
		return startAltitude;
	}

	public void setStartAltitude(double startAltitude) {
		this.startAltitude = startAltitude;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}

	public void setMaxAltitude(double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public double getMinAltitude() {
		return minAltitude;
	}

	public void setMinAltitude(double minAltitude) {
		this.minAltitude = minAltitude;
	}

	public int getFluctuationPace() {
		return fluctuationPace;
	}

	public void setFluctuationPace(int fluctuationPace) {
		this.fluctuationPace = fluctuationPace;
	}
	
}
