/*
 * Last step of phone-based password recovery. It reads the new password twice and checks it
 * locally for format and for equality. It then calls UserMediator.retrievePassword in an
 * AsyncTask, passing only the password. On success it shows a toast, opens LoginActivity and
 * finishes. Back and the up button simply finish the screen without a dialog.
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
import android.widget.EditText;
import android.widget.Toast;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码时设置新密码
 */
public class RetrieveNewPasswordActivity extends ActionBarActivity {
	private static final String TAG = RetrieveNewPasswordActivity.class.getSimpleName();
	private Activity context = this;
	private UserMediator userMediator;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_retrieve_new_password);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}
	
	
	
	/**
	 * Filled in initView; the second field uses the layout id password_repead as it stands.
	 */
	EditText passwordView;
	EditText repeatPasswordView;
	
	public void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.register_by_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		passwordView = (EditText) findViewById(R.id.password);
		repeatPasswordView = (EditText) findViewById(R.id.password_repead);
	}
	
	
	
	public void onClickSubmit(View view) {
		// 1. 新密码提交
		final String password = passwordView.getText().toString();
		// 2. 重复密码
		final String repeatPassword = repeatPasswordView.getText().toString();
		
		// The format check from VerifyUtil.checkPassword runs before the equality check, so a
		// matching pair with a bad format only gets the format message.
		if (!VerifyUtil.checkPassword(password)) {
			Toast.makeText(context, R.string.retrieve_password_not_virify, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(repeatPassword)) {
			Toast.makeText(context, R.string.retrieve_two_password_not_same, Toast.LENGTH_SHORT).show();
		} else {
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... arg0) {
					// The failure is caught off the main thread, and its message is sent through
					// publishProgress so the toast is made on the main thread.
					boolean result;
					try {
						userMediator.retrievePassword(password);
						result = true;
					} catch (MCException e) {
						e.printStackTrace();
						result = false;
						this.publishProgress(e.getMessage());
					}
					return result;
				}
				@Override
				protected void onProgressUpdate(String... values) {
					Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
				}
				@Override
				protected void onPostExecute(Boolean result) {
					// On failure the screen stays open with both fields intact for another
					// attempt.
					if (result) {
						Toast.makeText(context, R.string.retrieve_success, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(context, LoginActivity.class));
						finish();
					}
				}
			}.execute();
		}
	}
	
	
	/**
	 * Leaves at once without the confirmation dialog that the registration steps show.
	 */
	private void performBack() {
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
}
