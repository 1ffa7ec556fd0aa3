/*
 * Builds the settings screen: a version label, TTS and SA switches whose state is stored through
 * SettingMediator, a bind state label, and rows that open other screens or check for updates.
 * onCreate fetches the mediators before initView, because the switches read their saved state from
 * settingMediator. initBindState runs on every onResume, so isVisitor and telephone, which onClick
 * uses to route the bind row, reflect changes made in other screens. The update check runs in an
 * AsyncTask and ends in either an update screen or a no-update dialog. Back navigation, from the
 * key or the home item, goes through performBack.
 */
package com.belrevex.lepaoplus.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.SettingMediator;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.mediator.VersionMediator;
import com.belrevex.lepaoplus.module.component.CircleImageView;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.module.welcome.MeasureActivity;
import com.belrevex.lepaoplus.module.welcome.RegisterUnbindReminderActivity;
import com.belrevex.lepaoplus.util.AsyncImageLoader;
import com.belrevex.lepaoplus.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class SettingActivity extends ActionBarActivity implements View.OnClickListener, AsyncImageLoader.ImageCallback {

    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * The field initializer runs at construction, so it holds this activity for the dialog, toast,
     * progress and analytics calls.
     */
    private Activity context = this;

    private CircleImageView avatarView;
    private TextView versionView;
    private ToggleButton switchTTSView;
    private ToggleButton switchSAView;

    private UserMediator userMediator;

    private VersionMediator versionMediator;

    private SettingMediator settingMediator;
    private FeedbackAgent agent;

    /**
     * Set by initBindState together with telephone. While the user is null, both keep their last
     * values, which start as false and "".
     */
    private boolean isVisitor;

    private String telephone = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        userMediator = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
        versionMediator = (VersionMediator) MediatorManager.getInstance(context).get(MediatorManager.VERSION_MEDIATOR);
        settingMediator = (SettingMediator) MediatorManager.getInstance(context).get(MediatorManager.SETTING_MEDIATOR);

        initView();
        agent = new FeedbackAgent(context);
        agent.sync();
    }


    private void initView() {
        getSupportActionBar().setTitle(R.string.title_setting);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        versionView = (TextView) findViewById(R.id.versionName);

        try {
            // Reads this app's own version name. If the lookup throws, the label keeps its layout
            // text.
            versionView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        switchTTSView = (ToggleButton)findViewById(R.id.switch_tts);
        // setChecked runs before the listener is attached, so loading the saved state doesn't call
        // openTTS or closeTTS.
        switchTTSView.setChecked(settingMediator.isTTSOpen());
        switchTTSView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    settingMediator.openTTS();
                }else{
                    settingMediator.closeTTS();
                }
            }
        });


        switchSAView = (ToggleButton)findViewById(R.id.switch_sa);
        switchSAView.setChecked(settingMediator.isSAOpen());
        switchSAView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Besides storing the choice, the SA switch takes or releases the ScreenUtil
                    // hold right away.
                    ScreenUtil.acquire();
                    settingMediator.openSA();
                }else{
                    ScreenUtil.release();
                    settingMediator.closeSA();
                }
            }
        });

        findViewById(R.id.recommend_layout).setOnClickListener(this);
        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.update_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.bind_layout).setOnClickListener(this);
    }

    /**
     * Reads the bind state each time the screen is shown, so a phone bound from here shows on return.
     */
    private void initBindState() {
        if(userMediator.getUser() != null){
            isVisitor = userMediator.isVisitor();
            // Concatenating with "" turns a null telephone into "null", four characters long,
            // which the length checks treat as unbound.
            telephone = userMediator.getUser().getTelephone() + "";
        }

        String bind_text;
        // Example: a non-visitor with an eleven-digit number gets the bound label, while a visitor
        // or a number under 6 characters gets the unbound one.
        if(!isVisitor && telephone.length() >= 6 ){
            bind_text = "已绑定";
        }else{
            bind_text = "未绑定";
        }
        ((TextView)findViewById(R.id.unbind_text)).setText(bind_text);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bind_layout:
                // A visitor goes to login, a user without a bound phone goes to the bind reminder,
                // and a bound user sees the number.
                if(isVisitor){
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                }else{
                    if(telephone.length() < 6){
                        startActivity(new Intent(SettingActivity.this, RegisterUnbindReminderActivity.class));
                    }else{
                        new MCDialog.Builder(SettingActivity.this)
                                .setTitle("提示")
                                .setMessage("您绑定的号码为："+ telephone)
                                .setCenterButton("确 定", null)
                                .create()
                                .show();
                    }
                }
                break;
            case R.id.recommend_layout:
                //友盟统计
                MobclickAgent.onEvent(context, "clickYingYongTuiJian");
                startActivity(new Intent(SettingActivity.this, RecommendActivity.class));
                break;
            case R.id.about_layout:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.update_layout:
                //友盟统计
                MobclickAgent.onEvent(context, "clickNewEdition");
                checkUpdate();
                break;
            case R.id.feedback_layout:
                // Passes null because onClickFeedback doesn't use its View.
                onClickFeedback(null);
                break;
        }
    }


    public void onClickFeedback(View v) {
        //友盟统计
        MobclickAgent.onEvent(context, "clickOpinion");
        startActivity(new Intent(context, FeedbackActivity.class));
    }

    private void checkUpdate() {
        new AsyncTask<Object, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                MCProgress.show(R.string.common_checking_update, context);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Starts true. An MCException turns it false, so after the error toast a failed
                // check also ends in the no-update dialog.
                Boolean hasNewVersion = true;
                try {
                    hasNewVersion = versionMediator.checkNewVersion(context);
                } catch (MCException e) {
                    e.printStackTrace();
                    hasNewVersion = false;
                    publishProgress(e.getMessage());
                }
                return hasNewVersion;
            }

            @Override
            protected void onProgressUpdate(String[] values) {
                MCToast.show(values[0], context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MCProgress.dismiss();
                if (result){
                    Intent intent = new Intent(context, UpdateTipDialogActivity.class);
                    // The version data is read from versionMediator after the check and handed to
                    // UpdateTipDialogActivity as the appVersion extra.
                    intent.putExtra("appVersion", versionMediator.getAppVersion());
                    startActivity(intent);
                }else{
                    MCDialog.Builder builder = new MCDialog.Builder(context);
                    builder.setTitle(R.string.common_warm_tip);
                    builder.setMessage(R.string.common_no_update);
                    builder.setLeftButton(R.string.common_got_it, null);
                    builder.show();
                }
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.measure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Home is consumed here with the same exit as the back key. Other items, including
            // action_measure after it starts MeasureActivity, return the result of super.
            performBack();
            result = true;
        }else {
            if (item.getItemId() == R.id.action_measure) {
                //友盟统计
                MobclickAgent.onEvent(context, "clickTiCeCenter");
                Intent intent = new Intent(this, MeasureActivity.class);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        performBack();
    }

    private void performBack() {
        finish();
        // Called right after finish so the closing screen slides out downward, with no enter
        // animation for the screen beneath.
        overridePendingTransition(0, R.anim.activity_slide_out_down);
    }

    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        // A null drawable leaves the current avatar in place.
        if (imageDrawable != null) {
        	avatarView.setImageDrawable(imageDrawable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here rather than in onCreate, so returning from login or binding updates the
        // label and the bind row routing.
        initBindState();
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
