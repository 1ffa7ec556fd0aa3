/*
 * Shows a countdown from 3 down to the "go" image, one frame a second, then closes with RESULT_OK.
 * A background thread posts the current count to a main-thread Handler, which turns it into a
 * drawable from numbers. The two buttons set the shared isInterrupted flag, which the thread
 * checks at the top of each pass, and close the screen with RESULT_OK or RESULT_CANCELED.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.lepaoplus.R;
import com.umeng.analytics.MobclickAgent;

public class CountdownActivity extends Activity {
	private final static String TAG = "CountdownActivity";
	private ImageView timerView;
	/**
	 * Written on the UI thread by the buttons and read by the countdown thread.
	 */
	private volatile boolean isInterrupted;
	/**
	 * The index is the number shown, and index 0 is the "go" frame. Only indices from time down to
	 * 0 are ever used.
	 */
	private int[] numbers = { R.drawable.countdown_go,
			R.drawable.countdown_1, R.drawable.countdown_2,
			R.drawable.countdown_3, R.drawable.countdown_4,
			R.drawable.countdown_5, R.drawable.countdown_6,
			R.drawable.countdown_7, R.drawable.countdown_8,
			R.drawable.countdown_9, R.drawable.countdown_10,
			R.drawable.countdown_11, R.drawable.countdown_12,
			R.drawable.countdown_13, R.drawable.countdown_14,
			R.drawable.countdown_15 };

	/**
	 * With 3 the frames 3, 2, 1 and go show a second apart.
	 */
	private int time = 3;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The Handler was created on the main thread while the activity was built, so this
			// runs there and may touch the view.
			timerView.setImageResource(numbers[msg.what]);
		}
	};

	public class CountdownThread implements Runnable {

		@Override
		public void run() {

			// Sends the count and then decrements it: starting at 3 this sends 3, 2, 1 and 0, then
			// leaves the loop at -1.
			while (time > -1) {
				if (isInterrupted) {
					return;
				}
				try {

					handler.sendEmptyMessage(time);
					time--;

					Thread.sleep(1000);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The countdown ran out, so the screen closes as if "start now" had been tapped.
			setResult(Activity.RESULT_OK);
			CountdownActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdown);
		timerView = (ImageView) findViewById(R.id.timer);

		Thread countdownThread = new Thread(new CountdownThread());
		countdownThread.start();
	}

	public void onClickStartNow(View v) {
		isInterrupted = true;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Logs an analytics event before cancelling.
	 */
	public void onClickCancel(View v) {
		MobclickAgent.onEvent(this, "clickQuXiaoSport");
		isInterrupted = true;
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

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
