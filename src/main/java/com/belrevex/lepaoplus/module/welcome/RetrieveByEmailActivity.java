/*
 * Shows a tip built from the "email" extra. The button, the up arrow and the back key all go
 * through onClickBackToLogin, which brings LoginActivity forward and finishes this page. Umeng
 * analytics records page time from resume to pause.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 邮箱找回密码：告诉用户重置密码的邮件将发往 extra "email" 的地址，然后回到登录页。
 */
public class RetrieveByEmailActivity extends ActionBarActivity {
	private static final String TAG = RetrieveByEmailActivity.class.getSimpleName();
	private Activity context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_by_email);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.retrieve);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// A missing extra gives null, which a %s placeholder prints as the word null.
		String email = getIntent().getStringExtra("email");
		TextView tipsView = (TextView) findViewById(R.id.retrieve_email_tips);
		tipsView.setText(String.format(getString(R.string.retrieve_email_tips), email));
	}

	/**
	 * 回到登录页
	 */
	public void onClickBackToLogin(View v) {
		// 登录页仍在下面时回到它，不再开一个新的
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP removes whatever lies above a LoginActivity that is still open, and SINGLE_TOP
		// then gives it onNewIntent instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Passing null is harmless because onClickBackToLogin never reads its view.
			onClickBackToLogin(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never just pops to whatever lies below this page.
		onClickBackToLogin(null);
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
