/*
 * Application object that runs once per process: onCreate publishes the instance through a static
 * field, then starts location, analytics, text-to-speech and push services in that order.
 */
package com.belrevex.lepaoplus;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.belrevex.lepaoplus.module.exercise.LocationRequest;
import com.belrevex.lepaoplus.util.TtsUtil;
import com.umeng.analytics.MobclickAgent;

public class MainApplication extends Application {

	private static MainApplication me;
	public static final boolean isDebug = false;	//是否调试环境
	public static final boolean isNew = true;		//是否新
	public int userId;
	public boolean isFirstLogin = false;
	public static final int ALPHA_ANIMATION_TIME = 100;
	
	public static MainApplication Instance(){
		return me;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Instance() returns null until this line runs, so any code that calls
		// MainApplication.Instance() must run after onCreate has begun.
		me = this;
		LocationRequest.getInstance(this);	// 初始化地图定位
		initUmengAnalytics();				// 初始化友盟数据统计
		TtsUtil.getInstance();				// 初始化tts
		//下面是推送初始化代码
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(this);	
		JPushInterface.setLatestNotifactionNumber(this, 1);	//最多显示1条最新的通知栏消息
	}

	private void initUmengAnalytics() {
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setSessionContinueMillis(3000);	// 设置页面统计开始停止的最小时间间隔
		// BuildConfig.DEBUG is false, so activity duration tracking and JPush debug mode both stay
		// off.
		MobclickAgent.openActivityDurationTrack(BuildConfig.DEBUG);
	}
}
