/*
 * Shows the about screen. The app's version name is filled into a format string, the up button
 * closes the screen, and a button opens the official site in WebviewActivity. Resume and pause
 * report the page to analytics.
 */
package com.belrevex.lepaoplus.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.util.Version;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于：应用名称、版本号，以及打开官网的入口。
 */
public class AboutActivity extends ActionBarActivity {

    /**
     * Page name reported to the analytics SDK on resume and pause.
     */
    private static final String TAG = AboutActivity.class.getSimpleName();

    private Activity context = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle(R.string.about_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView versionView = (TextView) findViewById(R.id.about_version);
        // The version name is read once at creation and inserted into the about_version format
        // string.
        versionView.setText(getString(R.string.about_version, Version.getVersionName(context)));
    }

    /**
     * 官网：WebviewActivity以intent的flags选择页面
     */
    public void onClickOfficialSite(View v) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.setFlags(WebviewActivity.FLAG_LEPAO_COM);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow, enabled in onCreate, just finishes this activity and consumes
        // the click.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
        // Matches the onPageStart in onResume with an onPageEnd under the same name.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
