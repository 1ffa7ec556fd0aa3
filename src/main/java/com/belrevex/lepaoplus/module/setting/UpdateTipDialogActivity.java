/*
 * Shows an update prompt in a dialog-style activity built from an AppVersion passed in the launch
 * intent. initData must run before initView, which turns the update notes into HTML lines and
 * picks the button layout. A forced update offers only a centre download button; otherwise there
 * is a later button and a download button. Choosing download starts UpdateService with the update
 * URL and the app name as the file base name, then finishes with a result code the caller can
 * read.
 */
package com.belrevex.lepaoplus.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.model.setting.AppVersion;
import com.belrevex.lepaoplus.model.setting.UpdateDesc;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UpdateTipDialogActivity extends Activity{

    /**
     * Result codes returned to the launching activity: 9 for a forced download, 10 for an optional
     * download, 11 for postponing.
     */
    public static final int RESULT_CODE_DOWNLOAD_NOW_FORCE =  9;
    public static final int RESULT_CODE_DOWNLOAD_NOW=  10;
    public static final int RESULT_CODE_NEXT_TIME =  11;

    private static final String TAG = "UpdateTipDialogActivity";

    private Activity context = this;
    private boolean isForcedUpdating ;
    private String updateUrl = "";
    private List<UpdateDesc> updateDescList = new ArrayList<>();
    private AppVersion appVersion;
    private static final String TEXT_FORMAT = "<font >%s</font><br/>";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default_blue);
        initData();
        initView();
    }

    private void initData() {

        // The extra must be present under the key appVersion; only the value 1 counts as a forced
        // update.
        appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
        isForcedUpdating = appVersion.getIsForcedUpdating() == 1;
        updateUrl = appVersion.getUpdateUrl();
        updateDescList = appVersion.getUpdateDescList();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(R.string.setting_update_title);
        TextView contentView = (TextView) findViewById(R.id.msg);
        String txtstr = "";
        // Each description becomes its own line, e.g. entries A and B give <font
        // >A</font><br/><font >B</font><br/>; the text is inserted as it is, so any markup inside
        // it is also rendered.
        for(UpdateDesc ud : updateDescList){
            txtstr += String.format(TEXT_FORMAT, ud.getDesc());
        }
        Spanned spt = Html.fromHtml(txtstr);
        contentView.setText(spt);
        Button leftButton = (Button) findViewById(R.id.left);
        Button centerButton = (Button) findViewById(R.id.center);
        Button rightButton = (Button) findViewById(R.id.right);

        // In forced mode both side buttons and their separators are hidden, leaving a single
        // button with no way to postpone.
        if(isForcedUpdating){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            findViewById(R.id.separator1).setVisibility(View.GONE);
            findViewById(R.id.separator2).setVisibility(View.GONE);
            centerButton.setText(R.string.setting_download_now);
            centerButton.setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDownload(true);
                }
            });

        }else{
            centerButton.setVisibility(View.GONE);
            findViewById(R.id.separator2).setVisibility(View.GONE);
            leftButton.setText(R.string.setting_nexttime);
            rightButton.setText(R.string.setting_download_now);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CODE_NEXT_TIME);
                    finish();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDownload(false);
                }
            });
        }
    }

    private void doDownload(boolean isForcedUpdate) {
        Intent i = new Intent(context, UpdateService.class);
        i.putExtra(UpdateService.KEY_FILE_URL, updateUrl);
        // No notification id is passed, so UpdateService falls back to its default of 1.
        i.putExtra(UpdateService.KEY_FILE_NAME, getString(R.string.app_name));
        startService(i);
        if(isForcedUpdate){
            setResult(RESULT_CODE_DOWNLOAD_NOW_FORCE);
        }else{
            setResult(RESULT_CODE_DOWNLOAD_NOW);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the dialog from closing without a choice, so the only exits are the
        // buttons and their result codes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the matching calls in onPause.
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
