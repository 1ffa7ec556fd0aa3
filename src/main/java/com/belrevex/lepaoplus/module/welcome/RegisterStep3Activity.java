/*
 * Final password step of phone registration. It validates the typed password locally, then calls
 * UserMediator.registByMobile in an AsyncTask while a progress dialog is shown. Server errors come
 * back as MCException messages and are shown as toasts on the main thread. On success it opens
 * SetNickAvatarActivity marked as coming from registration and finishes itself. Back and the up
 * button both go through a confirmation dialog before leaving.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册步骤3 [输入密码]
 */
public class RegisterStep3Activity extends ActionBarActivity {
	private static final String TAG = RegisterStep3Activity.class.getSimpleName();
	private Activity context = this;

	private EditText passwordView;
	private UserMediator userMediator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_step3);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");		
		initView();
	}

	public void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.register_by_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		passwordView = (EditText) findViewById(R.id.password);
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
	 * The left (confirm) button finishes the screen. The right button has no listener, so it only
	 * closes the dialog and leaves the user on the page.
	 */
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
	
	
	/**
	 * 点击注册按钮
	 * @param v
	 */
	public void onClickRegister(View v) {
		// Declared final so the anonymous AsyncTask can read it in doInBackground.
		final String password = passwordView.getText().toString();	// 读取密码
		if (VerifyUtil.isEmptyStr(password))					// 非空判断
			MCToast.show(R.string.register_tip_no_content, context);
		else if (password.length() < 8 || password.length() > 12) {	// 判断密码长度
			MCToast.show(R.string.register_tip_wrong_password, context);
		}
		else {													// 执行注册方法
			new AsyncTask<Object, String, Boolean>() {

				@Override
				protected void onPreExecute() {
					MCProgress.show(R.string.register_tip_registering, context);
				}
				
				@Override
				protected Boolean doInBackground(Object... params) {
					// The exception is caught here because doInBackground runs off the main
					// thread. publishProgress hands the message to onProgressUpdate, which shows
					// the toast on the main thread.
					boolean result;
					try {
						userMediator.registByMobile(password);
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
					// The progress dialog is dismissed on both outcomes. On failure the screen
					// stays so the password can be edited.
					MCProgress.dismiss();
					if (result) {
						MCToast.show(R.string.register_tip_success, context);
						Intent nextIntent = new Intent(context, SetNickAvatarActivity.class);
						// FROM_REGISTER travels in the intent's flags rather than as an extra.
						nextIntent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
						startActivity(nextIntent);
						finish();
					}
				}
			}.execute();
		}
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
