/*
 * Handles the plan alarm set on the edit screen. It reads the user id from the alarm intent (0 if
 * absent) and checks whether this app's own process is in the foreground. If it is, the reminder
 * dialog opens directly. Otherwise a single notification is posted: tapping it opens the splash
 * screen with the notification action, and dismissing it sends a delete broadcast.
 */
package com.belrevex.lepaoplus.module.plan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.module.welcome.SplashActivity;
import com.belrevex.lepaoplus.util.Constant;

import java.util.List;

/**
 *  计划闹钟
 * 
 */
public class PlanAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "PTPlanAlarmReceiver";

    /** 点击 Notification 时的请求码 */
    private static final int REQUEST_CODE_CLICK = 0;
    
    /** 删除 Notification 时的请求码 */
    private static final int REQUEST_CODE_DELETE = 1;
    
    /**
     * Broadcasts addressed to this class by component are delivered to an instance the system
     * creates through this public no-argument constructor.
     */
    public PlanAlarmReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        MCLog.i(TAG, "onReceive");
    	// 接收userId
        int userId = intent.getIntExtra("userId", 0);
        
        MCLog.i(TAG, "userId = " + userId);
        
        ActivityManager activityManager = (ActivityManager) context.
    
                getSystemService(Context.ACTIVITY_SERVICE);
            
        // This app is in the foreground when its own process is. The running-task list can't
        // tell: since Android 5.0 it lists only the caller's own tasks, in front or not.
        boolean inFront = false;
        // A null list counts as not in front. Example: this app's own pid listed with
        // IMPORTANCE_FOREGROUND sets inFront; any other process or importance leaves it as it was,
        // and |= keeps a true once found.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                inFront |= process.pid == Process.myPid() && process.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        
        MCLog.i(TAG, "闹钟时间到");
        
        // 当前应用在前台
        if (inFront) {
        	MCLog.i(TAG, "在我们的应用中");
        	try {
        		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
        		// activity; CLEAR_TOP removes activities above an existing instance of the dialog
        		// instead of stacking another.
        		Intent dialogIntent = new Intent(context,
        		    PlanTimeTipDialogActivity.class);
        		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        		        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 传递userId过去
                dialogIntent.putExtra(PlanTimeTipDialogActivity.KEY_USERID, userId);
        		context.startActivity(dialogIntent);
        	} catch (Exception e) {
        	    // A failure to start the dialog is only printed, so onReceive still returns
        	    // normally.
        	    e.printStackTrace();
        	}
        } else {
        	Log.i(TAG, "在别人的应用中");
        	try {
                Intent openAppIntent = new Intent(context, 
                        SplashActivity.class);
                openAppIntent.setAction(Constant.ACTION_FROM_NOTIFICATION);
                // 传递userId过去
                openAppIntent.putExtra("userId", userId);
                openAppIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request codes 0 and 1 keep the tap and delete PendingIntents apart;
                // FLAG_CANCEL_CURRENT makes each alarm replace the previous ones, so they carry
                // this alarm's user id.
                PendingIntent clickIntent = PendingIntent.getActivity(
                        context, REQUEST_CODE_CLICK, openAppIntent, 
                        PendingIntent.FLAG_CANCEL_CURRENT);
                Intent cancelIntent = new Intent(Constant.ACTION_DELETE_NOTIFICATION);
                PendingIntent deleteIntent = PendingIntent.getBroadcast(
                        context, REQUEST_CODE_DELETE, cancelIntent, 
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationManager nManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                
                // 取消同类组的Notification
                nManager.cancel(R.string.app_name);
                
                // The same id, R.string.app_name, is used for cancel and notify, so at most one
                // plan notification is shown at a time.
                String info = context.getString(R.string.plan_tip_time_to_sport);
                // 初始化Notification
                Notification n = new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker(info)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(info)
                        .setContentIntent(clickIntent)
                        .build();
                // DEFAULT_ALL adds sound, vibration and lights. FLAG_NO_CLEAR keeps the
                // notification when the user clears all, while AUTO_CANCEL still removes it on
                // tap.
                n.defaults = Notification.DEFAULT_ALL;
                n.flags = Notification.FLAG_AUTO_CANCEL
                        | Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_SHOW_LIGHTS;
                // 设置删除事件
                n.deleteIntent = deleteIntent;
                // 通知系统
                nManager.notify(R.string.app_name, n);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
