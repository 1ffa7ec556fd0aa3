/*
 * Shows a 100 ms fade-in and, when it ends, runs a startup chain that sends the user to the right
 * first screen. A launch from a notification opens the notification centre directly. Otherwise the
 * chain runs in order: an update check (only when online), a GPS check, a first-launch check, and
 * user-state routing. Each step hands off to the next in one of three ways: a direct call, a
 * dialog button, or onActivityResult keyed by the two request codes. Every path that finishes the
 * chain calls finish(), so the splash never stays on the back stack.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.SettingMediator;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.mediator.VersionMediator;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.module.setting.UpdateTipDialogActivity;
import com.belrevex.lepaoplus.module.user.notification.UserNotificationActivity;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.NetUtil;
import com.belrevex.lepaoplus.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {

	protected static final String TAG = "SplashActivity";
	/**
	 * Request code for the update-tip screen. A forced-download result ends the splash; any other
	 * result resumes the chain at checkGPS.
	 */
	private static final int REQUEST_CODE_CHECK_UPDATE = 0;
	/**
	 * Request code for the system location settings. Any result continues with checkFirst, whether
	 * or not GPS was actually turned on.
	 */
	private static final int REQUEST_CODE_CHECK_GPS = 1;
	/**
	 * Holds the activity itself so the anonymous listeners and the AsyncTask below can start
	 * activities and show dialogs with it.
	 */
	private Activity context = this;
	private UserMediator userMediator;
	private VersionMediator versionMediator;
	private SettingMediator settingMediator;
	private RelativeLayout rootLayout;
	private ScreenUtil screenUtil=null;
	/**
	 * Filled from the ACTIVITY_NAME extra only when the fade-in animation ends.
	 */
	private String activityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		userMediator = (UserMediator) MediatorManager.getInstance(context).get(
				"UserMediator");
		versionMediator = (VersionMediator) MediatorManager.getInstance(context)
				.get("VersionMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(context)
				.get("SettingMediator");
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);

		screenUtil = new ScreenUtil(this);
		
		if(settingMediator.isSAOpen()){
			ScreenUtil.acquire();
		}

		// Fades from fully transparent to opaque. All navigation is started from onAnimationEnd,
		// so nothing happens before the fade completes.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(100);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = getIntent();				
				activityName = intent.getStringExtra("ACTIVITY_NAME");
				// 判断是否从点击Notification启动: 只打开通知中心，不走其余启动步骤
				if (activityName != null && activityName.equals(UserNotificationActivity.TAG)) {
					Intent i = new Intent(context, UserNotificationActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					finish();
				} else if (NetUtil.isNetworkAvailable(context)) {
					checkUpdate();
				} else {
					checkGPS();
				}
				
			}
		});
		rootLayout.startAnimation(aa);

	}

	/**
	 * Runs versionMediator.checkNewVersion off the main thread. If it reports a newer version, the
	 * update-tip screen opens for a result and the chain resumes in onActivityResult. Otherwise
	 * the chain continues at checkGPS.
	 */
	private void checkUpdate() {
		new AsyncTask<Object, String, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				boolean exists = false;
				try {
					// If checkNewVersion throws MCException, exists stays false. A failed check
					// therefore behaves like "no update" and startup continues.
					exists = versionMediator.checkNewVersion(context);
				} catch (MCException e) {
					e.printStackTrace();
					// onProgressUpdate runs on the main thread, so the error message is passed
					// there to be shown as a toast.
					this.publishProgress(e.getMessage());
				}
				return exists;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				MCToast.show(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Intent intent = new Intent(context,
							UpdateTipDialogActivity.class);
					// Hands the version reported by the mediator to the update-tip screen under
					// the appVersion extra.
					intent.putExtra("appVersion",
							versionMediator.getAppVersion());
					startActivityForResult(intent, REQUEST_CODE_CHECK_UPDATE);
				} else {
					checkGPS();
				}
			}
		}.execute();
	}

	/**
	 * If the GPS provider is enabled, the chain moves straight to checkFirst. Otherwise a dialog
	 * built from the escaped title and message strings offers two buttons. The left button opens
	 * location settings for a result; the right button skips ahead to checkFirst.
	 */
	private void checkGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isOpen) {
			MCDialog.Builder builder = new MCDialog.Builder(this);
			builder.setTitle("\u6e29\u99a8\u63d0\u793a");
			builder.setMessage("\u60a8\u7684GPS\u8fd8\u672a\u5f00\u542f\uff0c\u662f\u5426\u73b0\u5728\u5f00\u542f\uff1f");
			builder.setLeftButton("\u662f",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivityForResult(intent,
									REQUEST_CODE_CHECK_GPS);
						}
					});
			builder.setRightButton("\u5426",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							checkFirst();
						}
					});
			builder.show();
		} else {
			checkFirst();
		}
	}

	private void checkFirst() {
		// A missing preference counts as a first launch. The value is also copied into
		// MainApplication.isFirstLogin for other screens to read.
		boolean isFirst = MCSharePreference.getBoolean("isFirstLaunchApp",
				true);
		MainApplication.Instance().isFirstLogin = isFirst;
		if (isFirst) {
			// The flag is stored as false before any navigation. Even if the guide is abandoned,
			// the next launch takes the checkUser path.
			MCSharePreference.put("isFirstLaunchApp", false);
			startActivity(new Intent(context, LoginActivity.class));
			// 首次启动：导引页盖在登录页之上，进入后回到登录页
			startActivity(new Intent(context, FirstGuideActivity.class));
			finish();
		} else {
			checkUser();
		}

	}

	/**
	 * Routes by priority: no stored user goes to login; pending nickname/avatar setup goes to
	 * SetNickAvatarActivity; pending measurement goes to MeasureActivity; anything else goes to
	 * home. Only the first matching case runs, and finish() follows every branch.
	 */
	private void checkUser() {				
		if (userMediator.getUser() == null) {
			startActivity(new Intent(context, LoginActivity.class));
		} else if (userMediator.isShouldSetNickAvatar()) {
			Intent intent = new Intent(context, SetNickAvatarActivity.class);
			// The FROM_REGISTER / FROM_ADD_INFO values are passed through setFlags rather than as
			// extras, which replaces any other flags on these intents.
			intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
			startActivity(intent);
		} else if (userMediator.isShouldMeasure()) {
			Intent intent = new Intent(context, MeasureActivity.class);
			intent.setFlags(MeasureActivity.FROM_ADD_INFO);
			startActivity(intent);
		} 
		else{
			String action=getIntent().getAction();
			if(action!=null && action.equals(Constant.ACTION_FROM_NOTIFICATION)){
				// A missing userId extra reads as 0. Only a non-zero id equal to the signed-in
				// MainApplication userId forwards the notification action to HomeActivity.
				int userId=getIntent().getIntExtra("userId", 0);
				if(userId!=0 && userId==MainApplication.Instance().userId){
					Intent mainIntent=new Intent(context,HomeActivity.class);
					mainIntent.setAction(Constant.ACTION_FROM_NOTIFICATION);
					startActivity(mainIntent);
				} else {
					// 推送用户与当前用户不符时,清除该推送用户的planTime
					MCSharePreference.remove(userId, "planTime");
					MCLog.i(TAG, "MCSharePreference.remove userId = "+ userId);
					startActivity(new Intent(context, HomeActivity.class));
				}
			} else {
				startActivity(new Intent(context, HomeActivity.class));
			}	  
		}
		finish();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// JPush and MobclickAgent are resumed here and paused in onPause, so each pair must stay
		// matched. The page is tracked under TAG.
		JPushInterface.onResume(this);
		
 		MobclickAgent.onPageStart(TAG);  //统计页面		
 		MobclickAgent.onResume(this);  //是用于Session时间
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for unknown request codes are ignored. A cancelled update screen falls into the
		// default case and still continues to checkGPS.
		switch (requestCode) {
		case REQUEST_CODE_CHECK_UPDATE:
			switch (resultCode) {
			case UpdateTipDialogActivity.RESULT_CODE_DOWNLOAD_NOW_FORCE:
				finish();
				break;
			default:
				checkGPS();
				break;
			}
			break;
		case REQUEST_CODE_CHECK_GPS:
			checkFirst();
			break;
		default:
			break;
		}
	}
}
