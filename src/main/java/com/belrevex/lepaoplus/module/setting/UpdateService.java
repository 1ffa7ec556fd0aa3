/*
 * Downloads an update file over HTTP to external storage on a background thread and reports
 * progress, success and failure through one notification. onStartCommand reads the URL, base name
 * and notification id from the start intent into fields. It builds the ongoing progress
 * notification, then starts a DownloadThread that reads those same fields. downloadFile streams
 * the body to disk and posts messages to the handler, which runs on the main looper and is the
 * only code that changes the notification after it is first shown. On success the handler opens
 * the package installer for the saved file; on failure it deletes any file it was given the path
 * of; both cases end by stopping the service.
 */
package com.belrevex.lepaoplus.module.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrevex.lepaoplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	public static final String KEY_FILE_URL = "fileURL";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_NOTIFICATION_ID = "notificationId";

	private static final String TAG = "UpdateService";
	/** 下载成功 */
	private final int DOWNLOAD_SUCCESS = 1;
	/** 下载进度更新 */
	private final int DOWNLOAD_PROGRESS = 2;
	/** 下载失败 */
	private final int DOWNLOAD_FALL = 3;

	/**
	 * notificationManager and notification are created in onStartCommand and afterwards only
	 * changed by the handler, so the handler relies on onStartCommand having run first.
	 */
	private NotificationManager notificationManager;
	private Notification notification;

	private PendingIntent updatePendingIntent;

	/**
	 * onStartCommand replaces this with the intent extra, which also falls back to 1; every
	 * message carries it in arg2 so the handler always updates the same notification.
	 */
	private int notificationId = 1;
	private File saveFile;

	private String filePath;
	private String fileName = "";
	private String fileURL;
	private Intent updateIntent;

	/**
	 * Built without a Looper, so it binds to the thread that creates the service, the main thread;
	 * handleMessage therefore runs there while downloadFile posts from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					// msg.obj holds the saved path sent by downloadFile; the installer is offered
					// only when that file exists.
					File apkfile = new File(msg.obj.toString());
					if (apkfile.exists()) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
						updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, i, 0);
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.defaults = Notification.DEFAULT_SOUND;
						notification.contentIntent = updatePendingIntent;
						notification.contentView.setTextViewText(R.id.tv_downInfo, getString(R.string.setting_download_success));
						notification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);
						notificationManager.notify(msg.arg2, notification);
						// The installer is opened at once as well as being attached to the
						// notification, so a later tap on the notification opens it again.
						startActivity(i);
						stopSelf();
					}
					break;
				case DOWNLOAD_PROGRESS:
					notification.defaults = 0; //取消声音提示
					notification.contentView.setProgressBar(R.id.pb_notifi, 100, msg.arg1, false);
					// Shows the file name followed by the reported step, e.g. name App and arg1 30
					// gives App30%.
					notification.contentView.setTextViewText(R.id.tv_downInfo, msg.obj.toString() + msg.arg1 + "%");
					notificationManager.notify(msg.arg2, notification);
					break;
				case DOWNLOAD_FALL:
					// The failure stays shown until the user clears or taps it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView.setTextViewText(R.id.tv_downInfo, getString(R.string.setting_download_fail));
					notificationManager.notify(msg.arg2, notification);
					// obj is set only when the failure follows a full read or comes from
					// DownloadThread; the catch in downloadFile sends none, so its partial file
					// stays in place.
					if (msg.obj != null) {
						File oldApkFile = new File(msg.obj.toString());
						if (oldApkFile.exists()) {
							oldApkFile.delete();
						}
					}
					stopSelf();
					break;
				default:
					stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; with no URL to fetch it returns at once and
		// asks not to be restarted again.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		fileURL = intent.getStringExtra(KEY_FILE_URL);
		fileName = intent.getStringExtra(KEY_FILE_NAME);
		notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, 1);

		// fileType keeps the dot, so a URL ending in app.apk with fileName App gives the path
		// <external storage>/App.apk.
		String fileType = fileURL.substring(fileURL.lastIndexOf("."));

		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName + fileType;

		//定义通知管理者
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//定义一个通知并设置基本属性
		notification = new Notification();
		notification.defaults = Notification.DEFAULT_ALL;
		notification.tickerText = getString(R.string.setting_prepare_to_download_please_wait);
		// FLAG_NO_CLEAR keeps the progress notification from being swiped away during the
		// download; the handler later replaces the flags on failure or adds auto-cancel on
		// success.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		//为通知设置执行的Intent
		updateIntent = new Intent("android.intent.action.UPDATESERVICE");
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		//设置通知所要显示的内容
		notification.contentView = new RemoteViews(this.getPackageName(), R.layout.mynotification_progressbar);
		notification.contentIntent = updatePendingIntent;
		notification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		//发送通知
		notificationManager.notify(notificationId, notification);
		// The worker reads fileURL, filePath, fileName and notificationId from the fields just
		// set, so they must be assigned before this start.
		new Thread(new DownloadThread()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// 下载
	public long downloadFile(String filePath, String fileName, int notificationId, String downloadUrl, File saveFile) throws Exception {

		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConn = null;
		InputStream is = null;
		FileOutputStream fileOutput = null;

		try {
			int downloadCount = 0;

			Log.i("UpdateService.downloadFile", downloadUrl);
			URL url = new URL(downloadUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConn.setConnectTimeout(10000);
			httpConn.setReadTimeout(20000);
			// getContentLength gives -1 when the server sends no length; this value feeds both the
			// percent below and the completeness test after the loop.
			updateTotalSize = httpConn.getContentLength();

			// Only 404 is turned into an error here; other error codes surface as an IOException
			// from getInputStream, which the same catch handles.
			if (httpConn.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			is = httpConn.getInputStream();
			fileOutput = new FileOutputStream(saveFile);
			byte[] buf = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buf)) != -1) {
				fileOutput.write(buf, 0, readsize);
				totalSize += readsize;
				/*为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次*/
				int percent = (int) (100 * totalSize / updateTotalSize);

				// The first chunk always reports 10; after that a report goes out only once
				// percent exceeds downloadCount by more than 10, raising it by 10: with
				// downloadCount 10, a percent of 21 sends 20. arg1 is therefore the step, not the
				// exact percent.
				if (downloadCount == 0 || percent - 10 > downloadCount) {
					downloadCount += 10;
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					msg.arg1 = downloadCount;
					msg.obj = fileName;
					msg.arg2 = notificationId;
					handler.sendMessage(msg);
				}
			}
			Message msg = handler.obtainMessage();
			msg.obj = filePath;
			// An unknown length (-1, a chunked reply) makes the read to the end the whole file.
			if (totalSize == updateTotalSize || updateTotalSize < 0) {
				msg.what = DOWNLOAD_SUCCESS;
				msg.arg2 = notificationId;
				handler.sendMessage(msg);
			} else {
				msg.what = DOWNLOAD_FALL;
				msg.arg2 = notificationId;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// This catch leaves msg.obj unset, so the handler deletes no file for connection or
			// read errors.
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOAD_FALL;
			msg.arg2 = notificationId;
			e.printStackTrace();
			handler.sendMessage(msg);
		} finally {
			// An exception from a close here leaves this method and reaches DownloadThread's
			// catch, which posts its own failure message.
			if (httpConn != null) {
				httpConn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fileOutput != null) {
				fileOutput.close();
			}
		}
		// DownloadThread ignores the returned byte count.
		return totalSize;
	}


	private void installApk() {
		File apkfile = new File(Environment.getExternalStorageDirectory(), fileName);

		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			this.startActivity(i);
		}
	}

	/**
	 * Runs on its own thread: it creates the target file if needed, then hands off to
	 * downloadFile. Its catch covers file creation errors and anything thrown out of
	 * downloadFile's finally block.
	 */
	class DownloadThread implements Runnable {
		/**
		 * Obtained when the runnable is built in onStartCommand, and sent only from the catch
		 * below.
		 */
		Message msg = handler.obtainMessage();

		public void run() {
			try {
				saveFile = new File(filePath);

				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				downloadFile(filePath, fileName, notificationId, fileURL, saveFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				msg.what = DOWNLOAD_FALL;
				msg.arg2 = notificationId;
				msg.obj = filePath;
				handler.sendMessage(msg);
			}
		}
	}

}
