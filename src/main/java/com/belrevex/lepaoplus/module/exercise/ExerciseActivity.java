/*
 * Runs the live workout screen. Once a countdown activity returns OK, it creates an Exercise,
 * shares it through the exercise mediator and feeds it from two sources: location callbacks that
 * add filtered points, and a one-second Timer that adds duration and refreshes the display. The
 * exercise field stays null until then, and every handler checks it first. Pause and resume toggle
 * the exercise's stop state, which both sources read. Finishing stops both sources, then saves the
 * exercise and the personal records only when there are at least two points.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.mediator.WeatherMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.model.sport.ExercisePace;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.TtsUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 运动进行中的界面：倒计时结束后开始记录，显示距离、时长、配速、速度和热量，可暂停、继续、查看详情和结束。
 */
public class ExerciseActivity extends Activity implements
		LocationRequest.OnLocationGetCallBack {
	private static final String TAG = "ExerciseActivity";
	private static final int REQ_CODE_COUNTDOWN = 1;
	private Activity context = this;
	private ExerciseMediator sportMediator;
	private UserMediator userMediator;
	private WeatherMediator weatherMediator;
	private Exercise exercise;
	private Timer timer;
	/**
	 * Set once the goal alert has fired, so the alert sounds only once per workout.
	 */
	private boolean isGoalHit;
	/**
	 * Set at the start of finishSport. After that the timer's UI step and the location callbacks
	 * return early.
	 */
	private boolean isFinished;

	private TextView distanceView;
	private TextView durationView;
	private TextView paceView;
	private TextView speedView;
	private TextView calorieView;
	private TextView pausedTipView;
	private View pauseBtn;
	private View resumeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		userMediator = (UserMediator) MediatorManager.getInstance(this).get("UserMediator");
		sportMediator = (ExerciseMediator) MediatorManager.getInstance(this).get("SportMediator");
		weatherMediator = (WeatherMediator) MediatorManager.getInstance(this).get("WeatherMediator");
		initView();
		// 先倒计时，倒计时结束或立即开始时返回RESULT_OK
		startActivityForResult(new Intent(this, CountdownActivity.class), REQ_CODE_COUNTDOWN);
	}

	private void initView() {
		distanceView = (TextView) findViewById(R.id.distance_value);
		durationView = (TextView) findViewById(R.id.duration_value);
		paceView = (TextView) findViewById(R.id.pace_value);
		speedView = (TextView) findViewById(R.id.speed_value);
		calorieView = (TextView) findViewById(R.id.calorie_value);
		pausedTipView = (TextView) findViewById(R.id.paused_tip);
		pauseBtn = findViewById(R.id.btn_pause);
		resumeBtn = findViewById(R.id.btn_resume);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the default RESULT_CANCELED, closes this screen
		// without creating an exercise.
		if (requestCode == REQ_CODE_COUNTDOWN) {
			if (resultCode == RESULT_OK) {
				startSport();
			} else {
				// 取消倒计时，回到首页
				finish();
			}
		}
	}

	/**
	 * 开始记录运动数据。运动对象立即交给ExerciseMediator，详情页和它的fragment从那里读取。
	 */
	private void startSport() {
		int userId = userMediator.getUser().getUserId();
		exercise = Exercise.newInstance(userId);
		// 当天天气预报的温度
		Weather weather = weatherMediator.getWeatherData();
		if (weather != null && weather.getForecasts() != null && weather.getForecasts().size() > 0) {
			exercise.setTemperature(weather.getForecasts().get(0).getTemperature());
		}
		// Published before the start time and the two sources are set up, so the detail screen
		// already finds this object.
		sportMediator.setExercise(exercise);
		// 从现在开始计时，第一秒也计入运动时长
		exercise.setStartTime(System.currentTimeMillis());
		startLocation();
		startTimer();
		// Shows the zero values at once instead of waiting a second for the first tick.
		refreshView();
	}

	private void startLocation() {
		LocationRequest.getInstance(this).bindLocationGetCallback(this).start();
	}

	private void stopLocation() {
		LocationRequest.getInstance(this).bindLocationGetCallback(this).stop();
	}

	/**
	 * 开启计时器：每秒累加一次运动时长(暂停时不累加)并刷新界面
	 */
	private void startTimer() {
		timer = new Timer();
		// The first tick fires one second after start, then every second. Duration is added on the
		// timer thread, and only the display work is posted to the UI thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!exercise.isStopState()) {
					exercise.plusDuration();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A tick posted just before the timer was cancelled can still run after
						// finishSport, so it is dropped here.
						if (isFinished) {
							return;
						}
						refreshView();
						checkGoalHit();
						checkDistanceSpeak();
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			// Clearing the field makes a second call, such as the one from onDestroy after
			// finishSport, do nothing.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * 更新UI：距离(公里)、时长、当前配速、当前速度(公里/小时)、热量(大卡)
	 */
	private void refreshView() {
		// Distance is kept in meters, so 2500 becomes 2.5 km before formatting.
		distanceView.setText(Utils.formatDistance(exercise.getDistance() / 1000.0));
		durationView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));
		paceView.setText(TimeUtil.formatPace(exercise.getCurrentPace()));
		speedView.setText(Utils.formatDecimal2(exercise.getCurrentSpeed()));
		calorieView.setText(Utils.formatCalorie(exercise.getCalorie()));
	}

	/**
	 * 检查目标是否达到，只提醒一次
	 */
	private void checkGoalHit() {
		if (!isGoalHit) {
			int userId = userMediator.getUser().getUserId();
			if (sportMediator.checkGoalHit(userId, exercise)) {
				isGoalHit = true;
				// 文字转为语音
				TtsUtil.getInstance().speak(R.string.tts_sport_complete);
				// 振动
				Vibrator vibrator = (Vibrator) getApplication()
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(3000);
				MCToast.showLong(R.string.sport_tip_goal_hit, context);
			}
		}
	}

	/**
	 * 每跑完一公里播报一次：公里数和这一公里的用时
	 */
	private void checkDistanceSpeak() {
		if (exercise.isNeedSpeakWithDistanceMode) {
			// The flag is cleared before speaking, so each time the exercise raises it there is
			// exactly one announcement.
			exercise.isNeedSpeakWithDistanceMode = false;
			ArrayList<ExercisePace> paces = exercise.getExercisePaces();
			if (paces.size() > 0) {
				// Whole kilometers, truncated: 3.8 km is announced as 3.
				int km = (int) (exercise.getDistance() / 1000);
				int pace = paces.get(paces.size() - 1).getPace();
				// The last pace is split into minutes and seconds, so 330 is spoken as 5 and 30.
				TtsUtil.getInstance().speak(getString(R.string.tts_sport_km, km, pace / 60, pace % 60));
			}
		}
	}

	/**
	 * 与ExerciseDetailActivity相同的过滤：定位成功、精度15米以内、不在(0,0)附近。暂停时的点标记为暂停点，
	 * 暂停点之后的一段不计距离。
	 */
	@Override
	public void onLocationGet(boolean result, AMapLocation location) {
		// Callbacks that arrive during the countdown or after finishing are ignored. A point
		// passes the filter below unless its latitude and longitude are both under 1.0 or its
		// accuracy exceeds 15 m; exactly 15 m is accepted.
		if (exercise == null || isFinished) {
			return;
		}
		// 忽略接近(0,0)的坐标和精度低于15米的定位
		if (result
				&& (!(location.getLatitude() < 1.0) || !(location.getLongitude() < 1.0))
				&& !(location.getAccuracy() > 15.0f)) {
			// A zero speed records no point; it only clears the current speed and pace.
			if (location.getSpeed() == 0) {
				// 速度为0，则清空速度和平均配速
				exercise.clearSpeedAndPace();
			} else {
				// The location speed is multiplied by 3.6 to turn m/s into km/h, so 2.5 is stored
				// as 9.0.
				ExerciseItem item = new ExerciseItem();
				// 纬度
				item.setLatitude(location.getLatitude());
				// 经度
				item.setLongitude(location.getLongitude());
				// 海拔
				item.setAltitude(location.getAltitude());
				// 速度
				item.setSpeed(location.getSpeed() * 3.6);
				item.setIsPaused(exercise.isStopState() ? 1 : 0);
				int weight = userMediator.getUser().getWeight();
				// The user's weight is read on every point and passed in together with it.
				exercise.addNewLocation(item, weight);
			}
		}
	}

	public void onClickPause(View v) {
		// Repeated taps are ignored, so plusStopTime(true) runs only when the workout actually
		// enters the stop state.
		if (exercise == null || exercise.isStopState()) {
			return;
		}
		exercise.plusStopTime(true);
		pauseBtn.setVisibility(View.GONE);
		resumeBtn.setVisibility(View.VISIBLE);
		pausedTipView.setVisibility(View.VISIBLE);
	}

	public void onClickResume(View v) {
		if (exercise == null || !exercise.isStopState()) {
			return;
		}
		exercise.plusStopTime(false);
		pauseBtn.setVisibility(View.VISIBLE);
		resumeBtn.setVisibility(View.GONE);
		pausedTipView.setVisibility(View.GONE);
	}

	public void onClickDetail(View v) {
		if (exercise == null) {
			return;
		}
		// The detail screen gets the live exercise from the mediator, not from the intent.
		startActivity(new Intent(context, ExerciseDetailActivity.class));
	}

	public void onClickFinish(View v) {
		if (exercise == null) {
			return;
		}
		MCDialog.Builder builder = new MCDialog.Builder(context);
		builder.setTitle(R.string.common_warm_tip);
		builder.setMessage(R.string.sport_tip_confirm_finish);
		builder.setLeftButton(R.string.common_cancel, null);
		builder.setRightButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishSport();
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// During a workout, back never leaves directly: it opens the same confirmation. It does
		// nothing before the exercise exists.
		onClickFinish(null);
	}

	/**
	 * 结束运动：停止记录，少于两个点不保存；否则保存运动和个人纪录，进入备注页。
	 */
	private void finishSport() {
		// Set first, so ticks and location callbacks that are already queued see it and return.
		isFinished = true;
		stopTimer();
		stopLocation();
		// With fewer than two points, nothing is saved and no records change.
		if (exercise.getExerciseItems().size() < 2) {
			MCToast.show(R.string.sport_tip_too_short, context);
			finish();
			return;
		}
		// The altitude totals are copied into their fields before saving, so they are stored with
		// the exercise.
		exercise.setAltitudeUp(exercise.getTotalAltitudeUp());
		exercise.setAltitudeDown(exercise.getTotalAltitudeDown());
		sportMediator.saveExercise(exercise);
		// Published again after saving, so the remark screen reads the saved object.
		sportMediator.setExercise(exercise);
		saveRecords(exercise.getUserId());
		MCLog.i(TAG, "exercise saved: " + exercise.getId());
		startActivity(new Intent(context, ExerciseRemarkActivity.class));
		finish();
	}

	/**
	 * 上次和最长的距离(米)与时长(整秒)，以字符串存给运动模式页
	 */
	private void saveRecords(int userId) {
		double distance = exercise.getDistance();
		// Milliseconds are truncated to whole seconds, so 125900 becomes 125.
		int duration = (int) (exercise.getDuration() / 1000);
		MCSharePreference.put(userId, MCSharePreference.LAST_DISTANCE, String.valueOf(distance));
		MCSharePreference.put(userId, MCSharePreference.LAST_DURATION, String.valueOf(duration));
		// The maxima are read back as strings with a default of "0", so the first positive workout
		// always sets both records.
		double maxDistance = Double.parseDouble(MCSharePreference.getString(userId, MCSharePreference.MAX_DISTANCE, "0"));
		if (distance > maxDistance) {
			MCSharePreference.put(userId, MCSharePreference.MAX_DISTANCE, String.valueOf(distance));
		}
		int maxDuration = Integer.parseInt(MCSharePreference.getString(userId, MCSharePreference.MAX_DURATION, "0"));
		if (duration > maxDuration) {
			MCSharePreference.put(userId, MCSharePreference.MAX_DURATION, String.valueOf(duration));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 详情页关闭时会停止定位，回来后重新绑定并开始
		if (exercise != null && !isFinished) {
			startLocation();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer when the screen is destroyed without going through finishSport.
		stopTimer();
	}
}
