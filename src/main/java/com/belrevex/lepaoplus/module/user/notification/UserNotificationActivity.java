package com.belrevex.lepaoplus.module.user.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserNotificationMediator;
import com.belrevex.lepaoplus.model.user.notification.UserNotification;
import com.belrevex.lepaoplus.module.WebviewActivity;
import com.belrevex.lepaoplus.module.component.PullToRefreshListView;
import com.belrevex.lepaoplus.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 消息中心：分页列出用户的通知，下拉刷新，滚到底部加载下一页。点开一条通知即标为已读，
 * 并在WebviewActivity中打开它的链接。
 */
public class UserNotificationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "UserNotificationActivity";

    private Activity context = this;

    private UserNotificationMediator userNotificationMediator;
    private UserNotificationListAdapter adapter;
    private PullToRefreshListView listView;
    private ProgressBar mMoreProgressBar;
    private TextView mMoreText;
    private Page page;
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notification);
        getSupportActionBar().setTitle(R.string.user_notification_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userNotificationMediator = (UserNotificationMediator) MediatorManager.getInstance(context)
                .get(MediatorManager.USERNOTIFICATION_MEDIATOR);
        page = new Page();
        adapter = new UserNotificationListAdapter(context);

        initView();
        MCProgress.show(R.string.common_loading, context);
        requestData();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.notification_listview);

        View footView = LayoutInflater.from(context).inflate(R.layout.more_button, null);
        mMoreProgressBar = (ProgressBar) footView.findViewById(R.id.refresh_progress);
        mMoreProgressBar.setVisibility(View.GONE);
        mMoreText = (TextView) footView.findViewById(R.id.mb_more_Btn);
        mMoreText.setVisibility(View.GONE);
        mMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        listView.addFooterView(footView, null, true);
        listView.setEmptyView(findViewById(R.id.notification_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listView.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // 滚到底部且还有下一页时自动加载
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && mMoreText.getVisibility() == View.VISIBLE) {
                    loadMore();
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mIsLoading) {
                    listView.onRefreshComplete();
                    return;
                }
                mMoreText.setVisibility(View.GONE);
                page.clear();
                requestData();
            }
        });
    }

    private void loadMore() {
        if (!mIsLoading && page.hasNext()) {
            mMoreProgressBar.setVisibility(View.VISIBLE);
            mMoreText.setText(R.string.load_more);
            requestData();
        }
    }

    private void requestData() {
        mIsLoading = true;
        new AsyncTask<Object, String, List<UserNotification>>() {

            @Override
            protected List<UserNotification> doInBackground(Object... params) {
                List<UserNotification> list = null;
                try {
                    list = userNotificationMediator.getUserNotificationData(page);
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return list;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                MCToast.show(values[0], context);
            }

            @Override
            protected void onPostExecute(List<UserNotification> result) {
                MCProgress.dismiss();
                mIsLoading = false;
                updateList(result);
            }
        }.execute();
    }

    private void updateList(List<UserNotification> result) {
        if (listView.isPullRefreshing()) {
            // 下拉刷新时以新数据替换列表；取数失败则保留原有数据
            if (result != null) {
                adapter.clear();
            }
            listView.onRefreshComplete();
        }
        if (result != null) {
            adapter.addList(result);
            // 本页已取到，翻到下一页
            page.next();
        }
        mMoreProgressBar.setVisibility(View.GONE);
        mMoreText.setText(R.string.more);
        mMoreText.setVisibility(result != null && page.hasNext() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof UserNotification)) {
            return; // 头部或底部
        }
        UserNotification userNotification = (UserNotification) item;
        if (userNotification.getIsRead() != 1) {
            markRead(userNotification);
        }

        Intent intent = new Intent(context, WebviewActivity.class);
        intent.setFlags(WebviewActivity.FLAG_NOTIFICATION);
        intent.putExtra("LINK_URL", userNotification.getNotification().getLinkUrl());
        startActivity(intent);
    }

    /**
     * 在服务器上标为已读，成功后本地也改为已读，并广播未读数有变。
     */
    private void markRead(final UserNotification userNotification) {
        new AsyncTask<Object, String, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    return userNotificationMediator.getIsReadNotification(userNotification.getId());
                } catch (MCException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    userNotification.setIsRead(1);
                    adapter.notifyDataSetChanged();
                    sendBroadcast(new Intent(Constant.ACTION_NOT_READ_NOTIFICATION));
                }
            }
        }.execute();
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
