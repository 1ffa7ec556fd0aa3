/*
 * Shows a web page in a progress web view. The launching intent's flags value picks the action-bar
 * title and URL: one of three fixed site pages or, for the notification case, the URL passed in
 * the LINK_URL extra. Page views are reported to the analytics agent between onResume and onPause.
 * The web view is detached and destroyed when the activity is torn down.
 */
package com.belrevex.lepaoplus.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.module.component.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 网页 Intent param1 :LINK_URL
 */
public class WebviewActivity extends ActionBarActivity {

    protected static final String TAG = "WebviewActivity";

    private Activity context = this;

    /**
     * These constants are read back through Intent.getFlags(), so a caller starts this activity
     * with exactly one of them set as the intent's flags.
     */
    public static final int FLAG_CLAUSE = 0; // 乐跑注册使用条款
    public static final int FLAG_PRIVACY = 1; // 乐跑注册隐私规则
    public static final int FLAG_LEPAO_COM = 2; // 乐跑+官网

    // 消息中心
    public static final int FLAG_NOTIFICATION = 3;
    private String linkUrl;

    private ProgressWebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        // A default title is set first so that a flags value outside 0–3, which falls to the
        // default case, still shows a title even though no page is loaded.
        actionBar.setTitle(R.string.text_default);
        actionBar.setDisplayHomeAsUpEnabled(true);

        webview = (ProgressWebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);// 手机自适应
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true); // 显示缩放控件
        settings.setJavaScriptEnabled(true);

        // The page choice travels in the intent's flags field, not in an extra, so the whole flags
        // value must equal one of the FLAG_ constants for a case to match.
        int from = getIntent().getFlags();
        linkUrl = getIntent().getStringExtra("LINK_URL");

        switch (from) {
        case FLAG_CLAUSE:
            actionBar.setTitle(R.string.register_clause);
            webview.loadUrl("http://www.sportsite.example/use_confer.html");
            break;
        case FLAG_PRIVACY:
            actionBar.setTitle(R.string.register_privacy);
            webview.loadUrl("http://www.sportsite.example/privacy_confer.html");
            break;
        case FLAG_LEPAO_COM:
            actionBar.setTitle(R.string.about_bracelet);
            webview.loadUrl("http://www.sportsite.example");
            break;
        case FLAG_NOTIFICATION:
            actionBar.setTitle(R.string.notification_center);
            // Only this case uses linkUrl; the other cases load fixed addresses and ignore the
            // extra.
            webview.loadUrl(linkUrl);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics agent times this screen under TAG
        // while it is in the foreground.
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
        // The up arrow enabled in initView simply closes this activity rather than navigating to a
        // parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 处理一些清理工作
     */
    @Override
    protected void onDestroy() {
        // The view is removed from its root layout before clearing its cache and destroying it, so
        // destroy() runs on a view that is no longer attached to the window.
        if (webview != null) {
            LinearLayout root = (LinearLayout) findViewById(R.id.webview_root_layout);
            root.removeView(webview);
            webview.clearCache(true);
            webview.destroy();
        }
        super.onDestroy();
    }
}
