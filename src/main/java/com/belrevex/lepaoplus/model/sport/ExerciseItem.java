package com.belrevex.lepaoplus.model.sport;

import java.io.Serializable;

/**
 * One GPS fix of an exercise. time is the exercise duration in ms when the fix was taken, speed is
 * in km/h. Two items are equal when they stand at the same position.
 */
public class ExerciseItem implements Serializable {

	private static final long serialVersionUID = 5470293628415376520L;

	private int exerciseId;
	private double longitude;
	private double latitude;
	private double altitude;
	private long time;
	private double speed;
	private int isPaused;
	private int isLostSignal;

	public ExerciseItem() {
	}

	public ExerciseItem(double longitude, double latitude, double altitude, long time, double speed,
			int isPaused, int isLostSignal) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.time = time;
		this.speed = speed;
		this.isPaused = isPaused;
		this.isLostSignal = isLostSignal;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ExerciseItem)) {
			return false;
		}
		ExerciseItem other = (ExerciseItem) o;
		return Double.compare(longitude, other.longitude) == 0 && Double.compare(latitude, other.latitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(longitude) * 31 + Double.doubleToLongBits(latitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "ExerciseItem [longitude=" + longitude + ", latitude=" + latitude + ", altitude=" + altitude
				+ ", time=" + time + ", speed=" + speed + ", isPaused=" + isPaused + ", isLostSignal="
				+ isLostSignal + "]";
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getIsPaused() {
		return isPaused;
	}

	public void setIsPaused(int isPaused) {
		this.isPaused = isPaused;
	}

	public int getIsLostSignal() {
		return isLostSignal;
	}

	public void setIsLostSignal(int isLostSignal) {
		this.isLostSignal = isLostSignal;
	}
}
