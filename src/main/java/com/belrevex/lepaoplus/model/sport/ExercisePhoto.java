package com.belrevex.lepaoplus.model.sport;

import java.io.Serializable;

/**
 * A photo taken during an exercise. _id is the local row key, id the server's id (0 until the
 * photo is uploaded), path the file name under Constant.PATH_EXERCISE_PHOTO_DIR and serverPath
 * the URL the server gave for it.
 */
public class ExercisePhoto implements Serializable {

	private static final long serialVersionUID = -3319452237208140411L;

	private int _id;
	private int id;
	private int exerciseId;
	private long time;
	private double longitude;
	private double latitude;
	private double altitude;
	private String path;
	private String serverPath;

	public ExercisePhoto() {
	}

	public ExercisePhoto(int _id, int exerciseId, long time, double longitude, double latitude, double altitude,
			String path, String serverPath) {
		this._id = _id;
		this.exerciseId = exerciseId;
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.path = path;
		this.serverPath = serverPath;
	}

	@Override
	public String toString() {
		return "ExercisePhoto [_id=" + _id + ", id=" + id + ", exerciseId=" + exerciseId + ", time=" + time
				+ ", path=" + path + ", serverPath=" + serverPath + "]";
	}

	public int get_id() {
		return _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public long getTime() {
		return time;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
}
