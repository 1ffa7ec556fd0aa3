/*
 * Password recovery screen with a phone tab and an email tab, switched by onClickLeftTab and
 * onClickRightTab through the shared isTelephone flag. On the phone tab, onClickGetCode validates
 * the number, starts a 60-second countdown on the get-code button, and has the UserMediator check
 * the number and send an SMS. onClickSubmit then passes the typed code to the mediator and moves
 * on to RetrieveNewPasswordActivity. On the email tab, onClickSubmit validates the address, checks
 * it through the mediator in the background, and hands it to RetrieveByEmailActivity. Network
 * calls run in AsyncTasks, and their failures become toasts on the main thread.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 *
 */
public class RetrieveActivity extends ActionBarActivity {
	
	
	
	private static final String TAG = RetrieveActivity.class.getSimpleName();
	private Activity context = this;
	private UserMediator userMediator;
	
	/**
	 * These view fields are filled once in initView and then used by the tab and click handlers.
	 */
	LinearLayout tabLayout;
	TextView telephoneTab;
	TextView emailTab;
	EditText telephoneEditText;	
	EditText codeEditText;
	EditText emailEditText;
	Button getCodeButton;
	RelativeLayout telephoneLayout;
	/**
	 * Stays null until the first code request, which is why onDestroy checks it before cancelling.
	 */
	private Timer timer;	// 倒计时，离开页面时停止
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_retrieve);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}
	
	
	
	public void initView() {		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.retrieve);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		tabLayout = (LinearLayout) findViewById(R.id.retrieve_tab_layout);
		
		telephoneTab = (TextView) findViewById(R.id.retrieve_tab_telephone);
		emailTab = (TextView) findViewById(R.id.retrieve_tab_email);
		
		telephoneEditText = (EditText) findViewById(R.id.retrieve_telephone);
		codeEditText = (EditText) findViewById(R.id.retrieve_code);
		getCodeButton = (Button) findViewById(R.id.retrieve_get_code);
		emailEditText = (EditText) findViewById(R.id.retrieve_email);
		telephoneLayout = (RelativeLayout) findViewById(R.id.rl_telephone);
	}
	
	private void performBack() {
		finish();
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		if (item.getItemId() == android.R.id.home) { // 左上角按钮
			performBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	@Override
	public void onBackPressed() {
		performBack();
	}
	
	
	
	/**
	 * Email tab: hides the code box and the phone row, shows the email box, and swaps the tab
	 * background and text colours.
	 */
	public void onClickRightTab(View v) {
		tabLayout.setBackgroundResource(R.drawable.retrieve_right);
		
		telephoneTab.setTextColor(getResources().getColor(R.color.blue_2775ac));
		emailTab.setTextColor(getResources().getColor(R.color.white));
		
		emailEditText.setVisibility(View.VISIBLE);
		codeEditText.setVisibility(View.GONE);
		telephoneLayout.setVisibility(View.GONE);		
		
		// Decides which branch onClickSubmit takes.
		isTelephone = false;
	}
	
	
	
	/**
	 * Phone tab, which is also the starting state because isTelephone begins true.
	 */
	public void onClickLeftTab(View v) {
		tabLayout.setBackgroundResource(R.drawable.retrieve_left);
		
		telephoneTab.setTextColor(getResources().getColor(R.color.white));
		emailTab.setTextColor(getResources().getColor(R.color.blue_2775ac));
		
		emailEditText.setVisibility(View.GONE);
		codeEditText.setVisibility(View.VISIBLE);		
		telephoneLayout.setVisibility(View.VISIBLE);
		
		isTelephone = true;
	}
	
	
	
	public void onClickGetCode(View v) {
		final String telephone = telephoneEditText.getText().toString();
		if (VerifyUtil.isEmptyStr(telephone)) 				// 非空判断
			MCToast.show(R.string.register_tip_no_content, context);
		else if (!VerifyUtil.checkPhone(telephone))			// 手机号格式判断
			MCToast.show(R.string.register_tip_wrong_phone, context);
		else {
			// Started before the request is sent, so the first tick disables the button without
			// waiting for the network.
			startCountdown();
			
			new AsyncTask<Object, String, Boolean>() {
				
				@Override
				protected Boolean doInBackground(Object... params) {					
					boolean result;
					// 检验手机用户是否存在
					try {
						userMediator.checkTelephoneAvailable(telephone);
					} catch (MCException e) {
						e.printStackTrace();
						publishProgress(getString(R.string.retrieve_user_inexistence));
						return false;
					}
					// 存在，则向此手机发送短信
					try {
						userMediator.sendSMSCodeForRetrieve(telephone);	// 验证码只发到手机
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
					// Any failure zeroes the countdown. The next tick then finds 0, cancels the
					// timer, and makes the button clickable again with the resend text, so a retry
					// is possible within about a second.
					timeCount = 0;
				}
				
			}.execute();
		}
	}
	
	
	
	/**
	 * This method resets timeCount itself. Trace: the first tick runs at once and shows 59, later
	 * ticks count down to 0, and the tick after that finds 0, cancels the timer and restores the
	 * button, about 60 seconds after the tap.
	 */
	private void startCountdown() {
		timeCount = 60;
		final Timer timer = this.timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (timeCount-- <= 0) {
							timer.cancel();
							getCodeButton.setText(R.string.retrieve_resend_code);
							getCodeButton.setClickable(true);
						}
						else {
							getCodeButton.setText(String.format(getString(R.string.register_countdown_tips), ""+timeCount));
							getCodeButton.setClickable(false);
						}
					}
				});
			}
		}, 0, 1000);
	}	
	
	
	
	public void onClickSubmit(View view) {
		// Only the active tab's input is checked; the other tab's field is ignored.
		if (isTelephone) {			// 手机找回密码
			String code = codeEditText.getText().toString();
			// Only the exact empty string is rejected here; a code made of spaces goes on to
			// checkSMSCode.
			if("".equals(code)) {	// 1. 验证码非空判断
				Toast.makeText(context, R.string.retrieve_code_not_be_null, Toast.LENGTH_SHORT).show();
			} else {
				if (checkSMSCode(code)) {		// 2. 验证验证码
					// This screen is finished after starting the next one, so going back from the
					// new-password step does not return here.
					startActivity(new Intent(context, RetrieveNewPasswordActivity.class));
					finish();
				}
				else
					Toast.makeText(context, R.string.retrieve_code_fail, Toast.LENGTH_SHORT).show();
			}
		}
		else {						// 邮箱找回密码
			final String email = emailEditText.getText().toString();
			if("".equals(email)) {	// 非空判断
				Toast.makeText(context, R.string.retrieve_email_not_be_null, Toast.LENGTH_SHORT).show();
			} else if (!VerifyUtil.checkEmail(email)) {
				Toast.makeText(context, R.string.register_tip_wrong_email, Toast.LENGTH_SHORT).show();
			} else {
				// The mediator call runs off the main thread. An MCException is shown as the user
				// not existing, and the screen only moves on when the check returns normally.
				new AsyncTask<Object, String, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... arg0) {
						boolean result;
						try {
							userMediator.checkEmailAvailable(email);
							result = true;
						} catch (MCException e) {
							e.printStackTrace();
							result = false;
							publishProgress(getString(R.string.retrieve_user_inexistence));
						}
						return result;
					}
					@Override
					protected void onProgressUpdate(String... values) {
						MCToast.show(values[0], context);
					}
					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							Intent intent = new Intent(context, RetrieveByEmailActivity.class);
							// The validated address is passed to RetrieveByEmailActivity as the
							// "email" extra.
							intent.putExtra("email", email);
							startActivity(intent);
							finish();
						}
					}
				}.execute();
			}
		}
	}
	
	
	/**
	 * 记下输入的验证码，由后台在重设密码时检验
	 * @param smscode 通过短信获取到的验证码
	 * @return 是否输入了验证码
	 */
	private boolean checkSMSCode(String smscode) {
		return userMediator.checkSMSCode(smscode);
	}
	
	
	/**
	 * 点击服务条款
	 * @param v
	 */
	public void onClickClause(View v) {
		Intent clauseIntent = new Intent(context, WebviewActivity.class);	// 新建意图
		clauseIntent.setFlags(WebviewActivity.FLAG_CLAUSE);						// 声明URL内容
		startActivity(clauseIntent);													// 启动新的Layout
	}
	
	
	
	/**
	 * 点击隐私条款
	 * @param v
	 */
	public void onClickPrivacy(View v) {
		Intent privacyIntent = new Intent(context, WebviewActivity.class);	// 新建意图
		privacyIntent.setFlags(WebviewActivity.FLAG_PRIVACY);						// 声明URL内容
		startActivity(privacyIntent);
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
		if (timer != null)
			timer.cancel();
	}



	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	
	boolean isTelephone = true;	// 是否手机找回
	/**
	 * Changed only on the main thread, either by the tick runnables or by onProgressUpdate, which
	 * zeroes it to end a countdown early.
	 */
	int timeCount = 60;			// 倒计时
}
