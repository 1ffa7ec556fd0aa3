package com.belrevex.lepaoplus.module.user.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.module.welcome.SplashActivity;
import com.belrevex.lepaoplus.util.Constant;

/**
 * 推送的接收者：收到消息时广播Constant.ACTION_PUSH_MESSAGE（首页据此刷新未读消息数）；
 * 用户点开推送的通知时经启动页进入消息中心。
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MCLog.i(TAG, "onReceive " + action);

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Intent msgIntent = new Intent(Constant.ACTION_PUSH_MESSAGE);
			msgIntent.putExtra(JPushInterface.EXTRA_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(JPushInterface.EXTRA_EXTRA, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			msgIntent.setPackage(context.getPackageName());
			context.sendBroadcast(msgIntent);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent i = new Intent(context, SplashActivity.class);
			i.putExtra("ACTIVITY_NAME", UserNotificationActivity.TAG);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
