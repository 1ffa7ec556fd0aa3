/*
 * Accumulates one workout from a stream of location samples. addNewLocation filters each sample,
 * stamps it with the elapsed time kept by plusDuration and plusStopTime, and updates running
 * distance, average and current speed and pace, calories, speed and altitude extremes, and a list
 * of per-kilometre ExercisePace splits. The pause clock must be driven in pairs,
 * plusStopTime(true) then plusStopTime(false), because duration is wall time since start minus the
 * summed pauses. Altitude totals and the mean altitude are recomputed from the stored samples on
 * demand, and newInstance sets the user and the creation time.
 */
package com.belrevex.lepaoplus.model.sport;

import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.module.exercise.MapUtil;
import com.belrevex.lepaoplus.util.SportDataTransferUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Exercise implements Serializable {

	private static final long serialVersionUID = -6650707278170998135L;
	private static final String TAG = "ExerciseData";
	private static final boolean isNew = true;

	private int id;

	private int userId;

	private long createTime;

	/**
	 * Active time in ms, rewritten by plusDuration and read by addNewLocation; volatile so a write
	 * from one thread is visible to the thread adding locations.
	 */
	private volatile long duration;// 毫秒

	private double distance;// m

	private double calorie;// 卡路里

	private double currentAltitude;

	private double avgSpeed;// 平均速度
	// 当前速度
	private double currentSpeed;
	// 当前配速
	private int currentPace;
	private int avgPace;// 平均配速
	
	private List<ExerciseItem> exerciseItems = new LinkedList<ExerciseItem>();

	private ArrayList<ExercisePace> exercisePaces = new ArrayList<ExercisePace>();

	/**
	 * Split being built for the current kilometre; it is replaced by a fresh one each time it
	 * completes.
	 */
	private ExercisePace currentExercisePace = new ExercisePace();

	private ArrayList<ExercisePhoto> exercisePhotos = new ArrayList<ExercisePhoto>();

	private String remark;

	/**
	 * A minSpeed of 0 means no speed has been recorded yet; see addNewLocation.
	 */
	private double minSpeed;
	private double maxSpeed;

	/**
	 * Both start at 0 and change only when a sample passes them, until getTotalAltitudeDown
	 * rescans minAltitude.
	 */
	private double maxAltitude;
	private double minAltitude;
	// 总的海拔上升
	private double altitudeUp;
	// 总的海拔下降
	private double altitudeDown;
	// 气候信息
	private String temperature;
	
	private int weatherType;
	
	private long startTime;
	
	/**
	 * stopStartTime marks when the current pause began, stopTime is the summed pause length taken
	 * off duration, and invalidTime sums the gaps after paused samples, which are left out of the
	 * calorie time.
	 */
	private long stopStartTime;
	
	private long stopTime;
	private long invalidTime;
	
	private boolean isStopState;
	
	private static final int MAX_SPEED_40 = 40;
	
	private static final boolean isDebugExercise = false;
	
	public boolean isNeedSpeakWithDistanceMode;

	/**
	 * The debug flag is a false constant, so the wall-clock branch runs. The first call with
	 * startTime 0 fixes startTime to now, then duration = now - startTime - stopTime; for example,
	 * 600000 ms since start with 60000 ms paused gives 540000.
	 */
	public void plusDuration() {
		if(isDebugExercise){
			duration++;
		}else{
			startTime = startTime == 0 ? System.currentTimeMillis() : startTime;
			duration =  System.currentTimeMillis() - startTime - stopTime;
		}
	}
	
	public boolean isStopState() {
		return isStopState;
	}
	
	/**
	 * true records when the pause began; false adds now minus that mark to stopTime, so every
	 * resume call must follow its pause call.
	 */
	public void plusStopTime(boolean isStop){
		isStopState = isStop;
		if (isStop) {
			stopStartTime = System.currentTimeMillis();
		} else {
			stopTime += (System.currentTimeMillis() - stopStartTime);
		}
	}
	
	public void setStartTime(long startTime){
		this.startTime = startTime;
	}
	
	/**
	 * Returns true when the sample was stored. The first sample, and any sample arriving while
	 * duration is 0, is only appended. Otherwise statistics use the gap to the previous sample,
	 * and a previous sample marked paused adds its time gap to invalidTime instead.
	 */
	public boolean addNewLocation(ExerciseItem currentExerciseItem, int weight) {
		boolean isNewLocationAdded = false;
		boolean newLocation = checkNewLocation(currentExerciseItem);
		if (newLocation) {
			// Reads the volatile duration once so the item stamp and the split timing agree; the
			// average speed and calorie steps read the field again.
			long tDuration = duration;
			currentExerciseItem.setTime(tDuration);
			if (exerciseItems.size() > 0) {
				if (tDuration > 0) {
					ExerciseItem lastExerciseItem = exerciseItems.get(exerciseItems.size() - 1);
					if (lastExerciseItem.getIsPaused()==0) {
						double distanceUnit = MapUtil.getDistance(lastExerciseItem, currentExerciseItem);
						currentAltitude = currentExerciseItem.getAltitude();
						distance += distanceUnit;
						// Metres per millisecond times 3600 gives km/h: 1000 m in 360000 ms is 10
						// km/h. The following line turns that into an average pace of 3600 / 10 =
						// 360 s per km, and paces over 18000 s are reported as 0.
						avgSpeed = distance / duration * 3600;// 默认速度：千米/小时
						// 平均配速
						avgPace = avgSpeed == 0 ? 0 : (int) (3600 / avgSpeed);
						// 取消超过5小时的配速
						avgPace = avgPace > 18000 ? 0 : avgPace;
						// isNew is a true constant, so calories use active time minus invalidTime,
						// converted to seconds.
						if (isNew) {
							calorie = SportDataTransferUtil.calculateCalorieNew(avgSpeed, weight, (duration - invalidTime) / 1000);
						} else {
							calorie = SportDataTransferUtil.calculateCalorieNew(avgSpeed, weight, duration / 1000);
						}
						long timeMs = currentExerciseItem.getTime() - lastExerciseItem.getTime();
						// When the two timestamps are equal, the division gives Infinity or NaN;
						// both fail the MAX_VALUE test, so the sample's own speed is kept instead.
						double speed = 3600 * distanceUnit / timeMs;
						if (speed < Double.MAX_VALUE) {
						} else {
							speed = currentExerciseItem.getSpeed();
						}
						
						currentExerciseItem.setSpeed(speed);
						currentSpeed = speed;
						// 当前配速
						currentPace = currentSpeed == 0 ? 0 : (int) (3600 / currentSpeed);
						if (speed > maxSpeed) {
							maxSpeed = speed;
						}

						// Zero is treated as unset, so the first computed speed seeds the minimum.
						if (minSpeed == 0) {
							minSpeed = speed;
						} else if (speed < minSpeed) {
							minSpeed = speed;
						}


						if (currentAltitude > maxAltitude) {
							maxAltitude = currentAltitude;
						}
						if (currentAltitude < minAltitude) {
							minAltitude = currentAltitude;
						}

						// 计算每公里
						boolean pass1km = currentExercisePace.newState(distanceUnit,
								currentExerciseItem.getAltitude(), tDuration);
						// newState reports that the split has crossed a whole kilometre. Its pace
						// is then replaced by its duration in seconds, and its fluctuation is set
						// against the previous split (0 for the first). A new split then starts at
						// tDuration with lastDistance and distance both at the running total.
						if (pass1km) {
							isNeedSpeakWithDistanceMode = true;
							// 不计算暂停的计算时间
							currentExercisePace.setPace((int) (currentExercisePace.getDuration() / 1000));
							
							// 波动值
							if(exercisePaces.size()>0){
								currentExercisePace.setFluctuationPace(
										currentExercisePace.getPace()-exercisePaces.get(exercisePaces.size()-1).getPace()
										);
							}else{
								currentExercisePace.setFluctuationPace(0);
							}
							exercisePaces.add(currentExercisePace);
							currentExercisePace = new ExercisePace(tDuration);
							currentExercisePace.setLastDistance(distance);
							currentExercisePace.setDistance(distance);
							// The current sample is not appended yet, so this is the previous
							// sample's altitude.
							currentExercisePace.setStartAltitude(exerciseItems.get(exerciseItems.size() - 1).getAltitude());
						}
					} else {
						// Time after a paused sample is kept out of the calorie time but still
						// counts in duration.
						invalidTime += (tDuration-lastExerciseItem.getTime());
					}
				}
			}
			exerciseItems.add(currentExerciseItem);
			isNewLocationAdded = true;
		}
		return isNewLocationAdded;
	}
	
	private boolean checkNewLocation(ExerciseItem exerciseItem) {
		boolean newLocation = false;
		// A sample with longitude or latitude below 1 is rejected, as is one equal to the last
		// stored sample by ExerciseItem.equals.
		if (exerciseItem.getLongitude() < 1 || exerciseItem.getLatitude() < 1) {
			newLocation = false;
		} else {
			if (exerciseItems.size() == 0) {
				newLocation = true;
			} else {
				ExerciseItem lastItem = exerciseItems.get(exerciseItems.size() - 1);
				if (lastItem.equals(exerciseItem)) {
					newLocation = false;
				} else {
					newLocation = true;
				}
			}
		}

		return newLocation;
	}

	public static Exercise newInstance(int userId) {
		Exercise exercise = new Exercise();
		exercise.setUserId(userId);
		exercise.setCreateTime(System.currentTimeMillis());
		return exercise;
	}

	/**
	 * Any positive id counts as synced; zero or negative ids return false.
	 */
	public boolean isSynced() {
		return id > 0;
	}

	@Override
	public String toString() {
		return "Exercise [id=" + id + ", userId=" + userId + ", createTime=" + createTime + ", duration=" + duration
				+ ", distance=" + distance + ", calorie=" + calorie + ", currentAltitude=" + currentAltitude
				+ ", avgSpeed=" + avgSpeed + ", avgPace=" + avgPace + ", exerciseItems=" + exerciseItems
				+ ", exercisePaces=" + exercisePaces + ", currentExercisePace=" + currentExercisePace
				+ ", exercisePhotos=" + exercisePhotos + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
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

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public double getCurrentAltitude() {
		return currentAltitude;
	}

	public void setCurrentAltitude(double currentAltitude) {
		this.currentAltitude = currentAltitude;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(double avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public int getAvgPace() {
		return avgPace;
	}

	public void setAvgPace(int avgPace) {
		this.avgPace = avgPace;
	}

	public List<ExerciseItem> getExerciseItems() {
		return exerciseItems;
	}

	public void setExerciseItems(List<ExerciseItem> exerciseItems) {
		this.exerciseItems = exerciseItems;
	}

	public ArrayList<ExercisePace> getExercisePaces() {
		return exercisePaces;
	}

	public void setExercisePaces(ArrayList<ExercisePace> exercisePaces) {
		this.exercisePaces = exercisePaces;
	}

	public ExercisePace getCurrentExercisePace() {
		return currentExercisePace;
	}

	public void setCurrentExercisePace(ExercisePace currentExercisePace) {
		this.currentExercisePace = currentExercisePace;
	}

	public ArrayList<ExercisePhoto> getExercisePhotos() {
		return exercisePhotos;
	}

	public void setExercisePhotos(ArrayList<ExercisePhoto> exercisePhotos) {
		this.exercisePhotos = exercisePhotos;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getMinSpeed() {
		return minSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getMaxAltitude() {
		return maxAltitude;
	}

	// 重新计算总的海拔上升
	public double getTotalAltitudeUp() {
		// Compares the tracked maxAltitude against the first sample; this needs at least two
		// samples and never goes below 0.
		double altitudeUp = 0;
		if (exerciseItems.size() > 1) {
			double startAltitude = exerciseItems.get(0).getAltitude();
			altitudeUp = maxAltitude - startAltitude;
			altitudeUp = altitudeUp > 0 ? altitudeUp : 0;
		}
		return altitudeUp;
	}

	// 重新计算总的海拔下降
	public double getTotalAltitudeDown() {
		double altitudeDown = 0;
		if (exerciseItems.size() > 1) {
			// Rescans every sample for the lowest altitude and overwrites the minAltitude field as
			// a side effect. For example, a start of 50 with a lowest point of 30 gives a descent
			// of 20.
			minAltitude = Double.MAX_VALUE;
			for (ExerciseItem exerciseItem : exerciseItems) {
				if (exerciseItem.getAltitude() < minAltitude) {
					minAltitude = exerciseItem.getAltitude();
				}
			}
			double startAltitude = exerciseItems.get(0).getAltitude();
			MCLog.i(TAG, "startAltitude: " + startAltitude + " minAltitude:" + minAltitude);
			altitudeDown = startAltitude - minAltitude;
			altitudeDown = altitudeDown > 0 ? altitudeDown : 0;
		}
		return altitudeDown;
	}
	
	public int getWeatherType() {
		return weatherType;
	}

	public void setWeatherType(int weatherType) {
		this.weatherType = weatherType;
	}

	public void setMinSpeed(double minSpeed) {
		this.minSpeed = minSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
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

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public void setCurrentPace(int currentPace) {
		this.currentPace = currentPace;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public int getCurrentPace() {
		return currentPace;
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
	
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public double getAvgAltitude() {
		// Mean over all stored samples, or 0 when there are none.
		int count = exerciseItems.size();
		double altitude = 0;
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				altitude += exerciseItems.get(i).getAltitude();
			}
			return altitude / count;
		} else {
			return 0;
		}
	}
	
	/**
	 * Resets only the live speed and pace; averages, extremes and splits are kept.
	 */
	public void clearSpeedAndPace(){
		currentSpeed=0;
		currentPace=0;
	}
	
}
