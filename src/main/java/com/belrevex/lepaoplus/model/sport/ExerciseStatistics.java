/*
 * Holds four totals for the exercises of one user: session count, distance, calorie and duration.
 * The constructor sets them together, the setters change them one by one, and
 * ExerciseDao.getStatistics returns this type.
 */
package com.belrevex.lepaoplus.model.sport;

public class ExerciseStatistics {

	private int timesCount;
	
	private long distanceCount;
	
	private long calorieCount;
	
	/**
	 * durationCount is an int while the distance and calorie totals are long, so a summed duration
	 * must fit int range.
	 */
	private int durationCount;

	public ExerciseStatistics(int timesCount, long distanceCount,
			long calorieCount, int durationCount) {
		super();
		this.timesCount = timesCount;
		this.distanceCount = distanceCount;
		this.calorieCount = calorieCount;
		this.durationCount = durationCount;
	}

	public int getTimesCount() {
		return timesCount;
	}

	public void setTimesCount(int timesCount) {
		this.timesCount = timesCount;
	}

	public long getDistanceCount() {
		return distanceCount;
	}

	public void setDistanceCount(long distanceCount) {
		this.distanceCount = distanceCount;
	}

	public long getCalorieCount() {
		return calorieCount;
	}

	public void setCalorieCount(long calorieCount) {
		this.calorieCount = calorieCount;
	}

	public int getDurationCount() {
		return durationCount;
	}

	public void setDurationCount(int durationCount) {
		this.durationCount = durationCount;
	}
	
}
