/*
 * Shows a page whose action bar has the bind-phone title and an up arrow. Its bind button opens
 * RegisterStep1Activity with the extra "from" set to TAG and closes this page. The up arrow only
 * closes the page, and Umeng analytics records the page under TAG from resume to pause.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.belrevex.lepaoplus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定手机提醒：已登录但未绑定手机的用户从这里进入注册步骤1，步骤2 看到来源是本页时绑定号码而不是注册。
 */
public class RegisterUnbindReminderActivity extends ActionBarActivity {
	/**
	 * One value is both the "from" extra and the analytics page name, so renaming the class
	 * changes what the next step receives.
	 */
	public static final String TAG = RegisterUnbindReminderActivity.class.getSimpleName();
	private Activity context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_unbind_reminder);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.register_bind_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * 去绑定
	 */
	public void onClickBind(View v) {
		Intent intent = new Intent(context, RegisterStep1Activity.class);
		intent.putExtra("from", TAG);
		startActivity(intent);
		// Finishing here removes the reminder from the back stack, so backing out of step 1 skips
		// it.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each onPageStart here is matched by onPageEnd in onPause, so the recorded page time runs
		// from resume to pause.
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
