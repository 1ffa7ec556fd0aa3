/*
 * Lets the user pick a day within the next week plus an hour and minute for an exercise plan,
 * stores the choice per user and schedules or cancels a wake-up alarm for it. initData builds the
 * three wheel label arrays and the seven Dates behind the day wheel, and reads any saved plan time
 * (-1 when none). initView binds the wheels and adds weather to the day labels. Save turns the
 * wheel positions back into a timestamp and delete removes it; both then close the screen.
 */
package com.belrevex.lepaoplus.module.plan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.WeatherMediator;
import com.belrevex.lepaoplus.model.weather.Forecast;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.component.wheel.adapters.ArrayWheelAdapter;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 编辑计划Activity
 */
public class EditPlanActivity extends ActionBarActivity {
	private static final String TAG = "EditPlanActivity";
	private Activity context = this;
	private String[] dateItems;
	private String[] hourItems;
	private String[] minuteItems;
	private WheelView dateWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private int currDateItem;
	private int currHourItem;
	private int currMinuteItem;
	/**
	 * Saved plan timestamp in milliseconds, or -1 when the user has none; -1 also hides the delete
	 * button.
	 */
	private long planTime;
	/**
	 * Parallel to dateItems: index i holds today plus i days. The labels may be rewritten with
	 * weather, but onClickSave reads the chosen day only from here.
	 */
	private Date[] dates;
	private WeatherMediator weatherMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_plan);
		weatherMediator = (WeatherMediator) MediatorManager.getInstance(context)
				.get(MediatorManager.WEATHER_MEDIATOR);
		initData();
		initView();
	}

	private void initData() {
		// 初始化最近七天的日期
		int datesLen = 7;
		dates = new Date[datesLen];
		Date today = new Date();
		for (int i = 0; i < datesLen; i++) {
			dates[i] = TimeUtil.afterDate(today, i);
		}

		// 初始化日期选择滚轮
		dateItems = new String[datesLen];
		for (int i = 0; i < datesLen; i++) {
			dateItems[i] = TimeUtil.formatDateByMMddWithI18N(dates[i]);
		}
		dateItems[0] = getString(R.string.common_today); // 日期修改为今日
		// 初始化小时选择滚轮
		int hoursLen = 24;
		hourItems = new String[hoursLen];
		for (int i = 0; i < hoursLen; i++) {
			// Labels equal their index, so a wheel position is used directly as the hour; the
			// minute wheel works the same way.
			hourItems[i] = String.valueOf(i);
		}

		// 初始化分钟选择滚轮
		int minuteslen = 60;
		minuteItems = new String[minuteslen];
		for (int i = 0; i < minuteslen; i++) {
			minuteItems[i] = String.valueOf(i);
		}

		// 当天
		currDateItem = 0;
		// 从本地读取时间
		planTime = MCSharePreference.getLong(MainApplication.Instance()
				.userId, MCSharePreference.PLAN_TIME, -1);
		// The saved time is formatted first and replaced by the current time when nothing is
		// saved. Example: a saved 18:05 gives ["18","05"], so the wheels start at 18 and 5.
		String[] hourMinute = TimeUtil.formatDateByHM(new Date(planTime))
				.split(":");
		if (planTime == -1) {
			// 默认为现在时间
			hourMinute = TimeUtil.formatDateByHM(new Date()).split(":");
		}

		// Integer.valueOf drops leading zeros, turning "05" into index 5; this expects 24-hour
		// text so the hour fits the 0 to 23 wheel.
		currHourItem = Integer.valueOf(hourMinute[0]);
		currMinuteItem = Integer.valueOf(hourMinute[1]);

	}

	public void initView() {

		// 日期
		dateWheel = (WheelView) findViewById(R.id.wheel_date);
		dateWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, dateItems));
		// The day wheel always starts at today; a saved plan restores only its hour and minute.
		dateWheel.setCurrentItem(currDateItem);

		// 小时
		hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		hourWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, hourItems));
		hourWheel.setCurrentItem(currHourItem);

		// 分钟
		minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		minuteWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, minuteItems));
		minuteWheel.setCurrentItem(currMinuteItem);

		if (planTime == -1) {
			findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}

		// 加载七天天气信息
		 Weather weatherData = weatherMediator.getWeatherData();
		// Cached weather updates the labels at once; otherwise it is requested, and the labels
		// change when the callback arrives.
		if (weatherData != null) {
			updateWeather(weatherData);
		} else {
			getNewWeatherData();
		}
	}

    /**
     * 获取新的天气信息
     */
    private void getNewWeatherData() {
        weatherMediator.requestNewWeather(
                new WeatherMediator.OnNewWeatherGet() {
                    @Override
                    public void newWeatherGet(Weather weather) {
                        updateWeather(weather);
                    }
                }
               );
    }
    
	/**
	 * 更新天气
	 * 
	 * @param result
	 */
	private void updateWeather(Weather result) {
		// Expects at least seven forecasts, with index i matching today plus i days; fewer would
		// make forecasts.get throw. Only the labels change, not dates[], so the chosen day keeps
		// its meaning.
		int len=7;
		String[] newDataItems = new String[len];
		List<Forecast>forecasts=result.getForecasts();
		for (int i = 0; i < len ; i++) {
			newDataItems[i] = forecasts.get(i).getClouds() + dateItems[i];
		}
		dateItems = newDataItems;
		// A new adapter is needed because the old one still holds the previous array.
		dateWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, dateItems));
	}

	/**
	 * 响应保存按钮的单击事件
	 * 
	 * @param v 点击的View对象
	 */
	public void onClickSave(View v) {
		MobclickAgent.onEvent(context, "PreservationProgram");

		// 根据用户选择,初始化时间格式
		Date currDate = dates[dateWheel.getCurrentItem()];
		int currHour = hourWheel.getCurrentItem();
		int currMinute = minuteWheel.getCurrentItem();
		// Example: wheels at 1, 7 and 30 give tomorrow's date at 07:30:00.000. A time that has
		// already passed is still stored, and AlarmManager fires an alarm whose time is past right
		// away.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currDate);
		calendar.set(Calendar.HOUR_OF_DAY, currHour);
		calendar.set(Calendar.MINUTE, currMinute);
		// dates[]保留了当前的秒,计划时间从所选分钟的整点开始
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long newPlanTime = calendar.getTimeInMillis();

		// The plan is stored under the current user id, and the same id becomes the alarm's
		// request code, so each user has one plan and one alarm, and saving again replaces both.
		MCSharePreference.put(MainApplication.Instance().userId,
				MCSharePreference.PLAN_TIME, newPlanTime);

		createNotification(MainApplication.Instance().userId, newPlanTime);

		finish();
	}

	/**
	 * 响应删除按钮的单击事件
	 * 
	 * @param v 点击的View对象
	 */
	public void onClickDelete(View v) {
		MobclickAgent.onEvent(context, "DeletePlan");

		MCSharePreference.remove(MainApplication.Instance().userId,
				MCSharePreference.PLAN_TIME);
		cancelNotification(MainApplication.Instance().userId);

		finish();
	}


	/*
	 * 设置计划闹钟
	 */
	private void createNotification(int alarmId, long time) {
		Context context = getApplicationContext();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PlanAlarmReceiver.class);
		// 传递userId过去
		intent.putExtra("userId", MainApplication.Instance().userId);
		// With the user id as request code, a later am.set with a matching PendingIntent replaces
		// the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP counts wall-clock time and wakes the device; on newer Android versions set
		// may deliver the alarm somewhat late.
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
		MCLog.i(TAG,
				"已设置计划闹钟: alarmId = " + alarmId + ", time = " + new Date(time));
	}

	/*
	 * 取消计划闹钟
	 */
	private void cancelNotification(int alarmId) {
		Context context = getApplicationContext();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Same component and request code as in createNotification, so the system matches this
		// PendingIntent to the stored alarm; extras are not part of that match.
		Intent intent = new Intent(context, PlanAlarmReceiver.class);
		intent.putExtra("userId", MainApplication.Instance().userId);
		PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		MCLog.i(TAG, "已取消计划闹钟: alarmId = " + alarmId);
	}

    /**
     * 执行回退操作(不保存)
     */
    private void performBack() {
        // Leaves without saving; both the action bar home button and the back key end here, so the
        // stored plan and its alarm stay as they were.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == android.R.id.home) { // 监听左上方logo(actionbar_back)按钮的点击事件
            performBack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /**
     * 监听系统级别的返回按钮的单击事件
     */
    public void onBackPressed() {
        performBack();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses TAG as the page name, with start and end paired to onResume and
		// onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
