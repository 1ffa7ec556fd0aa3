/*
 * Records a live exercise and shows it on two pager tabs. onCreate gets the user and the Exercise
 * from their mediators. If the exercise is already stopped, it stops location updates and the
 * timer; otherwise it starts both. LocationRequest calls back into onLocationGet with each fix,
 * and fixes that pass the filters become ExerciseItem points. A one-second Timer adds to the
 * duration on its own thread, then refreshes both fragments and checks the goal on the UI thread.
 * Back and the home button stop recording and finish.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;
import com.belrevex.lepaoplus.module.component.PagerSlidingTabStrip;
import com.belrevex.lepaoplus.util.TtsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ExerciseDetailActivity extends FragmentActivity implements
		LocationRequest.OnLocationGetCallBack {
	private static final String TAG = "ExerciseDetailActivity";
	/**
	 * An alias of this activity for use inside inner classes, such as the toast in checkGoalHit.
	 */
	private Activity context = this;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private DetailPagerAdapter adapter;
	private Timer timer;
	private ExerciseMediator sportMediator;
	private UserMediator userMediator;
	private Exercise exercise;
	/**
	 * Set once the goal is met, so the alert fires at most once per activity instance.
	 */
	private boolean isGoalHit;

	protected void onCreate(Bundle savedInstanceState) {
		MCLog.i("ExerciseDetailActivitydebug", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_detail);
		this.userMediator = (UserMediator) MediatorManager.getInstance(this)
				.get("UserMediator");
		sportMediator = (ExerciseMediator) MediatorManager.getInstance(this)
				.get("SportMediator");
		this.exercise = sportMediator.getExercise();
		initView();

		// A null exercise takes the start branch.
		if (exercise != null && exercise.isStopState()) {
			stopSport();
		} else {
			startSport();
		}
	}

	private void initView() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.detail_tabs);
		pager = (ViewPager) findViewById(R.id.detail_pager);

		adapter = new DetailPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		// Converts 4 dp to pixels, which is 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);
	}

	/**
	 * 开始记录运动数据
	 */
	private void startSport() {
		// The callback is bound before start, so fixes reach onLocationGet.
		LocationRequest.getInstance(this).bindLocationGetCallback(this).start();
		startTimer();
	}

	/**
	 * 停止记录运动数据
	 */
	private void stopSport() {
		LocationRequest.getInstance(this).bindLocationGetCallback(this).stop();
		stopTimer();
	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		timer = new Timer();
		// The first tick comes after one second and then every second. plusDuration runs on the
		// Timer thread, and the view work is posted to the UI thread because views may only be
		// touched there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				exercise.plusDuration();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshView();
						checkGoalHit();
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * 停止计时器
	 */

	private void stopTimer() {
		// Calling this twice does nothing the second time, because timer is set to null below.
		// That matters because performBack and onDestroy both call it.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * 更新UI
	 */
	private void refreshView() {
		adapter.refreshView();
	}

	/**
	 * 检查目标是否达到
	 */
	private void checkGoalHit() {
		// Once the goal has been hit, no further checks reach the mediator.
		if (!isGoalHit) {
			int userId = userMediator.getUser().getUserId();
			if (sportMediator.checkGoalHit(userId, exercise)) {
				isGoalHit = true;
				// 文字转为语音
				TtsUtil.getInstance().speak(R.string.tts_sport_complete);
				// 振动
				Vibrator vibrator = (Vibrator) getApplication()
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 3000 ms.
				vibrator.vibrate(3000);
				MCToast.showLong(R.string.sport_tip_goal_hit, context);
			}
		}
	}

	/**
	 * Worked case: latitude 0.5 with longitude 120 passes, since only one coordinate needs to be
	 * at least 1.0. Latitude 0.5 with longitude 0.5 is dropped, and an accuracy of 20 m is also
	 * dropped.
	 */
	@Override
	public void onLocationGet(boolean result, AMapLocation location) {
		// 忽略接近(0,0)的坐标和精度低于15米的定位
		if (result
				&& (!(location.getLatitude() < 1.0) || !(location.getLongitude() < 1.0))
				&& !(location.getAccuracy() > 15.0f)) {
			// A zero speed clears the speed and pace and adds no point, so standing still adds
			// nothing to the track.
			if (location.getSpeed() == 0) {
				// 速度为0，则清空速度和平均配速
				exercise.clearSpeedAndPace();
			} else {
				// Speed is multiplied by 3.6 to turn metres per second into km/h, so 2.5 becomes
				// 9.0. The user's weight goes with each point to addNewLocation.
				ExerciseItem item = new ExerciseItem();
				// 纬度
				item.setLatitude(location.getLatitude());
				// 经度
				item.setLongitude(location.getLongitude());
				// 海拔
				item.setAltitude(location.getAltitude());
				// 速度
				item.setSpeed(location.getSpeed() * 3.6);
				int weight = userMediator.getUser().getWeight();
				exercise.addNewLocation(item, weight);
			}
		}
	}

	/**
	 * Both fragments are built once, and getItem hands back the same instances. After a recreation
	 * the pager shows the restored fragments instead, so instantiateItem keeps the ones it shows.
	 * refreshView calls both, so each must have created its view first.
	 */
	public class DetailPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The order matches getItem, with position 0 as realtime and 1 as section. getCount is
		 * this array's length.
		 */
		private final String[] TITLES = { "实时", "分段" };
		private DetailRealtimeFragment realtimeFragment;
		private DetailSectionFragment sectionFragment;

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
			realtimeFragment = new DetailRealtimeFragment();
			sectionFragment = new DetailSectionFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = realtimeFragment;
				break;
			case 1:
				fragment = sectionFragment;
				break;
			default:
				// Positions past the two titles would get a blank fragment, but getCount keeps the
				// pager from asking for them.
				fragment = new Fragment();
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super hands back a fragment that the FragmentManager already holds for this
			// position, such as one restored after recreation. Only when there is none does it
			// call getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				realtimeFragment = (DetailRealtimeFragment) fragment;
			} else if (position == 1) {
				sectionFragment = (DetailSectionFragment) fragment;
			}
			return fragment;
		}

		public void refreshView() {
			realtimeFragment.refreshView();
			sectionFragment.refreshView();
		}
	}

	protected void onResume() {
		MCLog.i("ExerciseDetailActivitydebug", "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		MCLog.i("ExerciseDetailActivitydebug", "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when destroyed without back or home, e.g. recreated: the new screen starts its own.
		stopTimer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// The action bar home button behaves like back.
		if (item.getItemId() == android.R.id.home) {
			performBack();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		performBack();
	}

	/**
	 * Stops location updates and the timer before finishing, so the later stopTimer in onDestroy
	 * finds nothing left to cancel.
	 */
	private void performBack() {
		stopSport();
		finish();
	}
}
