/*
 * First step of phone registration: the user must tick the agreement box and enter a valid phone
 * number before UserMediator sends an SMS code in a background task. On success the activity opens
 * RegisterStep2Activity, passing on the from extra it was started with, and finishes itself. Both
 * the hardware back key and the action bar's up button go through performBack, which asks for
 * confirmation before leaving. Clause and privacy links open WebviewActivity for the matching
 * text.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterStep1Activity extends ActionBarActivity {
	private final static String TAG = RegisterStep1Activity.class.getSimpleName();

	private EditText accountView;

	private UserMediator userMediator;
	private String from;
	private Activity context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation and forwarded unchanged to step 2; it is null when the caller set
		// no from extra.
		from = getIntent().getStringExtra("from");
		setContentView(R.layout.activity_register_step1);
		
		userMediator = (UserMediator)MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}

	public void initView() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.register_by_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
		accountView = (EditText) findViewById(R.id.register_account);
		TextView clause = (TextView) findViewById(R.id.clause);
		TextView privacy = (TextView) findViewById(R.id.privacy);
		clause.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	/**
	 * The left button confirms and finishes; the right button gets no listener, so choosing it
	 * does not finish and the user stays on this step.
	 */
	private void performBack() {
	    MCDialog.Builder builder = new MCDialog.Builder(context);
	    builder.setTitle(R.string.common_warm_tip);
	    builder.setMessage(R.string.register_tip_exit);
	    builder.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	          finish();
	        }
	    });
	    builder.setRightButton(R.string.common_cancel, null);
	    builder.show();
	}

	public void onClickRegister(View v) {
		
		CheckBox box = (CheckBox) findViewById(R.id.checkbox);
		// Agreement is checked before the number is even read, so an unticked box is reported
		// ahead of any problem with the number.
		if (!box.isChecked()) {
			MCToast.show(R.string.register_tip_not_agreed, context);
			return;
		}

		// Not trimmed, unlike the sign-in fields, so surrounding spaces reach VerifyUtil as typed.
		final String account = accountView.getText().toString();
		if (VerifyUtil.isEmptyStr(account)) {
		    MCToast.show(R.string.register_tip_no_content, context);
		} else if (!VerifyUtil.checkPhone(account)) {
			MCToast.show(R.string.register_tip_wrong_phone, context);
		} else {
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected void onPreExecute() {
					MCProgress.show(R.string.common_submitting, context);
				}
				
				@Override
				protected Boolean doInBackground(Object... params) {
					try {
						userMediator.sendSMSCodeForRegist(account);
					} catch (MCException e) {
						e.printStackTrace();
						// Failure toasts the message on the UI thread and leaves the user here to
						// retry.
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
						Intent intent = new Intent(context, RegisterStep2Activity.class);
						intent.putExtra("from", RegisterStep1Activity.this.from);
						startActivity(intent);
						// Finished so that going back from step 2 does not return to this screen.
						finish();
					}
				}
			}.execute();
		}
	}

	public void onClickClause(View v) {
		Intent intent = new Intent(context, WebviewActivity.class);
		// WebviewActivity's page is chosen by the constant set as the intent's flags;
		// onClickPrivacy does the same with FLAG_PRIVACY.
		intent.setFlags(WebviewActivity.FLAG_CLAUSE);
		startActivity(intent);
	}

	public void onClickPrivacy(View v) {
		Intent intent = new Intent(context, WebviewActivity.class);
		intent.setFlags(WebviewActivity.FLAG_PRIVACY);
		startActivity(intent);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int itemId = item.getItemId();
        // The up arrow takes the same confirmation path as the back key.
        if (itemId == android.R.id.home) {
            performBack();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default finish, so leaving by the back key always needs the dialog's
        // confirmation.
        performBack();
    }
}
