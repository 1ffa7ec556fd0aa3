/*
 * Offers sign-in by account and password, by QQ or as a visitor, plus links to registration and
 * password recovery. Password and QQ sign-in run in background AsyncTasks that show a progress
 * dialog, toast any MCException message from the UserMediator, and on success open the next screen
 * and finish this one. QQ sign-in uses the Tencent SDK when QQ is installed and
 * QQLoginAuthActivity otherwise; both paths store the access token and openid on mTencent and end
 * in loginByThird. Visitor sign-in runs directly on the click.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.ThirdUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	/** 登录页面 */
	public static final String TAG = "LoginActivity";
	
	private static final int FROM_SPLASH = 1;
	private static final int FROM_VISITOR = 2;
	/**
	 * Request code for QQLoginAuthActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_QQ_LOGIN = 0;

	private EditText accountView;
	private EditText passwordView;
	
	private UserMediator userMediator;
	private Tencent mTencent ;
	private Activity context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initView reads the current user from UserMediator, so the mediator is looked up before
		// initView runs.
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		// Made here, not on the QQ click, so a screen rebuilt while QQ sign-in is open has it for the result.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		initView();
	}
	
	public void initView(){
		TextView forgetPasswordView = (TextView) findViewById(R.id.forget_password);
		forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		accountView = (EditText) findViewById(R.id.login_account);
		passwordView = (EditText) findViewById(R.id.login_password);
		// Hides the visitor button when the current user is already a visitor.
		if(userMediator.getUser() != null && userMediator.isVisitor())
			findViewById(R.id.visitor_login).setVisibility(View.GONE);
	}
	
	public void onClickLogin(View v) {
		final String account = accountView.getText().toString().trim();
		final String password = passwordView.getText().toString().trim();
		// Both fields are trimmed, so whitespace-only input counts as empty and no request is
		// sent.
		if (account.length() == 0 || password.length() == 0) {
			MCToast.show(R.string.welcome_tip_login_null, context);
			return;
		}
		
		new AsyncTask<Object, String, Boolean>() {
			@Override
			protected void onPreExecute() {
				MCProgress.show(R.string.welcome_tip_logging_in , context);
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				try {
					userMediator.login(account, password);
				} catch (MCException e) {
					e.printStackTrace();
					// The message goes through publishProgress so the toast is shown on the UI
					// thread; onPostExecute then only dismisses the dialog.
					publishProgress(e.getMessage());
					return false;
				}
				return true;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				MCToast.show(values[0], context);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				MCProgress.dismiss();
				if (result) {
					// Routing order: a missing nickname or avatar is handled before measurement,
					// and only a user needing neither goes straight to HomeActivity.
					if (userMediator.isShouldSetNickAvatar()) {
						Intent intent = new Intent(context, SetNickAvatarActivity.class);
						intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
						startActivity(intent);
					} else if (userMediator.isShouldMeasure()) {
						Intent intent = new Intent(context, MeasureActivity.class);
						intent.setFlags(MeasureActivity.FROM_ADD_INFO);
						startActivity(intent);
					} else
						startActivity(new Intent(context, HomeActivity.class));
					// Finishing removes this screen from the back stack once any of the three
					// screens has been started.
					finish();
				}
			}
		}.execute();
	}
	
	public void onClickRegister(View v) {
		startActivity(new Intent(context, RegisterStep1Activity.class));
	}
	
	public void onClickQQLogin(View v){
        MobclickAgent.onEvent(context, "UseQqDengLu");
		if(ThirdUtil.isQQInstalled(context)){ 
			// With a session still valid the click does nothing further; ending the session with
			// logout, as loginByThird does on failure, opens this path again.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share", new BaseUiListener());
			}
		}else {
			Intent intent = new Intent(context, QQLoginAuthActivity.class);
			startActivityForResult(intent, REQUEST_CODE_QQ_LOGIN);
		} 
	}
	
	/**
	 * Runs loginVisitor on the UI thread with no progress dialog or error handling, then routes
	 * like password sign-in minus the nickname step; the measure screen gets FROM_REGISTER here
	 * rather than FROM_ADD_INFO.
	 */
	public void onClickVisitorLogin(View v) {
		userMediator.loginVisitor();
		if (userMediator.isShouldMeasure()) {
			Intent intent = new Intent(context, MeasureActivity.class);
			intent.setFlags(MeasureActivity.FROM_REGISTER);
			startActivity(intent);
		} else
			startActivity(new Intent(context, HomeActivity.class));
		finish();
	}
	
	/**
	 * 忘记密码
	 */
	public void onClickForgetPassword(View view){
		startActivity(new Intent(this, RetrieveActivity.class));
	}
	

    /**
     * Receives the SDK sign-in result; only a JSONObject response is used.
     */
    private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object obj) {
			if(obj instanceof JSONObject){
				JSONObject response = (JSONObject)obj;
				MCLog.i(TAG, "onComplete");
				try {
					// A missing access_token, expires_in or openid raises JSONException, which is
					// only printed, so no sign-in follows.
					String token = response.getString("access_token");
					String expire = response.getString("expires_in");
					MCLog.i(TAG, "expire = "+expire);

					String openid = response.getString("openid");
					MCLog.i(TAG, "openid = "+openid);

					mTencent.setAccessToken(token, expire);
					mTencent.setOpenId(openid);
					loginByThird(token);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(UiError e) {
			// Errors and cancellation are only logged; the user gets no toast and stays on this
			// screen.
			MCLog.i(TAG, "onError:" + "code:" + e.errorCode + "+msg:"
					+ e.errorMessage + "+ detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			MCLog.i(TAG, "onCancel");
		}

	}
    
    /**
     * Exchanges the QQ access token for an app sign-in through UserMediator.loginThird; unlike
     * password sign-in, success skips the nickname and avatar step.
     */
    private void loginByThird(final String accessToken)throws Exception{
    	new AsyncTask<Object, String, Boolean>() {
    		boolean isFirst;
    		@Override
    		protected void onPreExecute() {
    			MCProgress.show(R.string.welcome_tip_logging_in , context);
    		}
    		
    		@Override
    		protected Boolean doInBackground(Object... params) {
    			try {
    				isFirst = userMediator.loginThird(accessToken);
    			} catch (MCException e) {
    				e.printStackTrace();
    				publishProgress(e.getMessage());
    				return false;
    			}
    			return true;
    		}
    		
			@Override
			protected void onProgressUpdate(String... values) {
      			MCToast.show(values[0], context);
      			// Logging out of the SDK on failure makes isSessionValid false, so the next QQ
      			// click starts a fresh sign-in.
      			mTencent.logout(context);
			}
    		
    		@Override
    		protected void onPostExecute(Boolean result) {
    			MCProgress.dismiss();
    			if (result) {
            		if (userMediator.isShouldMeasure()) {
    					Intent intent = new Intent(context, MeasureActivity.class);
    					intent.setFlags(MeasureActivity.FROM_ADD_INFO);
    					startActivity(intent);
    				} else
    					startActivity(new Intent(context, HomeActivity.class));  
    				finish();
            	}
    		}
    	}.execute();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the SDK as well, so a sign-in started by mTencent.login can
		// reach BaseUiListener.
		mTencent.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE_QQ_LOGIN with RESULT_QQ_LOGIN is handled. data must then be
		// non-null and carry the token extras.
		if (requestCode == REQUEST_CODE_QQ_LOGIN && resultCode == QQLoginAuthActivity.RESULT_QQ_LOGIN) {
			String access_token = data.getStringExtra("access_token");
			String expires_in = data.getStringExtra("expires_in");
			String openid = data.getStringExtra("openid");
			mTencent.setAccessToken(access_token, expires_in);
			mTencent.setOpenId(openid);
			try {
				loginByThird(access_token);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
