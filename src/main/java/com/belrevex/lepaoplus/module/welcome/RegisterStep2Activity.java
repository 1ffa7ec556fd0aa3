/*
 * Second registration screen. It shows the masked phone number, runs a one-second countdown before
 * a code can be resent, and checks the typed SMS code through the shared UserMediator. A correct
 * code leads to one of two paths: it continues to the password step, or, when the screen was
 * opened from RegisterUnbindReminderActivity, it binds the phone in a background task and closes.
 * The timer field and timeCount are shared by startCountdown, onClickResend and onDestroy, and
 * every view change is posted to the main thread with runOnUiThread. Leaving by Back or the up
 * button asks for confirmation first.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册步骤2 [输入验证码]
 */
public class RegisterStep2Activity extends ActionBarActivity {
	private static final String TAG = RegisterStep2Activity.class.getSimpleName();
	private Activity context = this;
	private TextView phoneTipsView;
	private EditText msmCodeView;
	private TextView countdownTipsView;
	private TextView resendView;
	/**
	 * Compared with RegisterUnbindReminderActivity.TAG in onClickRegister to choose between going
	 * on to step 3 and binding the phone.
	 */
	private String from;	// 来源页面
	private UserMediator userMediator;
	/**
	 * Holds only the most recently started timer, which is the one onDestroy cancels.
	 */
	private Timer timer;	// 倒计时，离开页面时停止
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly. A
		// missing "from" key leaves from null, which counts as not coming from the unbind
		// reminder.
		from = intent.getExtras().getString("from");
		setContentView(R.layout.activity_register_step2);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");		
		initView();
	}
	
	
	
	public void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.register_by_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		msmCodeView = (EditText) findViewById(R.id.msm_code);
		phoneTipsView = (TextView) findViewById(R.id.phone_tips);
		countdownTipsView = (TextView) findViewById(R.id.countdown_tips);
		resendView = (TextView) findViewById(R.id.resend);
		resendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		
		String phone = userMediator.getTelephone();
		// Keeps the first three and last three characters around a fixed mask, so 13812345678
		// becomes 138****678. The stored number needs at least three characters for the substrings
		// to succeed.
		phone = phone.substring(0, 3) + "****" + phone.substring(phone.length()-3);
		String phoneTips = String.format(getString(R.string.register_phone_tips), phone);
		phoneTipsView.setText(phoneTips);
		
		// Because initView always starts the countdown, timer is set before onCreate returns,
		// which is why onDestroy can cancel it without a null check.
		startCountdown();
	}
	
	
	
	/**
	 * Ticks every second with no initial delay. With timeCount at 60, the first tick shows 59. The
	 * tick that finds 1 shows 0, and the next one finds 0, cancels the timer and swaps the
	 * countdown text for the resend link, about 60 seconds after the start. The post-decrement
	 * leaves timeCount at -1 afterwards.
	 */
	private void startCountdown() {
		final Timer timer = this.timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask.run executes on the timer's own thread, so view updates and every read
				// or write of timeCount are posted to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timeCount-- <= 0) {
							timer.cancel();
							countdownTipsView.setVisibility(View.GONE);
							resendView.setVisibility(View.VISIBLE);
						}
						else {
							countdownTipsView.setVisibility(View.VISIBLE);
							resendView.setVisibility(View.GONE);
							countdownTipsView.setText(String.format(getString(R.string.register_countdown_tips), ""+timeCount));
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	
	private void performBack() {
		MCDialog.Builder dialog = new MCDialog.Builder(context);
		dialog.setTitle(R.string.common_warm_tip);
		dialog.setMessage(R.string.register_tip_exit);
		dialog.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();	// 返回上一层
			}
		});
		dialog.setRightButton(R.string.common_cancel, null);
		dialog.show();
	}
	
	
	
	
	public void onClickRegister(View v) {
		if (userMediator.checkSMSCode(msmCodeView.getText().toString())) { // 验证码验证标志
			if (!RegisterUnbindReminderActivity.TAG.equals(from)) { // 不是从解绑提醒页面跳转来的，需要跳至下一个注册步骤
				startActivity(new Intent(RegisterStep2Activity.this, RegisterStep3Activity.class)); // 注册步骤3
				finish();
			} else { // 是从解绑提醒页面跳转来的，还需要绑定
				// Only the bind path goes to a background task. doInBackground calls the mediator
				// off the main thread, and a failure's message is sent through publishProgress so
				// the toast appears on the main thread. On failure the screen stays open for
				// another try.
				new AsyncTask<Object, String, Boolean>() {
					@Override
					protected void onPreExecute() {
						MCProgress.show(R.string.common_loading, context);
					}

					@Override
					protected Boolean doInBackground(Object... params) {
						boolean result;
						try {
							userMediator.bindTelephone();
							result = true;
						} catch (MCException e) {
							e.printStackTrace();
							result = false;
							publishProgress(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onProgressUpdate(String... values) {
						MCToast.show(values[0], context);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						MCProgress.dismiss();
						if (result) {
							MCToast.show(R.string.register_bind_success, context);
							finish(); // 成功返回
						}
					}
				}.execute();
			}
		}
		else
			Toast.makeText(context, R.string.register_code_error, Toast.LENGTH_SHORT).show();
	}
	
	
	
	public void onClickResend(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses the telephone stored in the mediator, not any text on this screen.
					userMediator.sendSMSCodeForRegist(userMediator.getTelephone());
				} catch (MCException e) {
					e.printStackTrace();
					final String message = e.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MCToast.show(message, context);
							// Although this is posted from the sending thread, it runs on the main
							// thread only after onClickResend has returned. So it comes after the
							// reset to 60 below, is not overwritten by it, and the next tick shows
							// the resend link again.
							timeCount = 0;	// 发送失败，可立即重发
						}
					});
				}
			}
		}).start();
		timeCount = 60;	// 重置时间
		startCountdown();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		if (item.getItemId() == android.R.id.home) { // 左上角按钮
			performBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * 点击返回键
	 */
	@Override
	public void onBackPressed() {
		performBack();
	}
	
	
	
	// 倒计时
	int timeCount = 60;


}
