/*
 * Shows a ranking list with pull-to-refresh and a "more" footer, switching between a paged total
 * list and a separate around list. Creating the view shows a progress dialog and starts the
 * head-ranking request and the first total load. getMonthData switches lists: a state equal to
 * totalRanking loads the total list, and any other state loads the around list. Each result goes
 * through updateRankingList, which appends rows, or replaces them during a pull refresh, and shows
 * the footer while the Page reports a next page. mIsLoading blocks a new scroll or pull load while
 * one is running. The first non-empty result starts a pull refresh.
 */
package com.belrevex.lepaoplus.module.ranking;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.RankingMediator;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.component.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MonthFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MonthFragment";

    /**
     * Set in onAttach and used in onCreate, so attach must come first.
     */
    private Activity context = null;
    private User user = null;
    /**
     * Set true when a load starts and false in each task's onPostExecute. The scroll and refresh
     * listeners check it.
     */
    private boolean mIsLoading = false;

    private RankingListAdapter adapter;

    private View rootView;
    private PullToRefreshListView sListView;
    private ProgressBar mMoreProgressBar;
    private TextView mMoreText;
    private Page page;
    /**
     * While true, the next non-empty result starts a pull refresh. A manual pull clears it first.
     */
    private boolean isFirstLoad = true;

    private UserMediator userMediator;
    private RankingMediator rankingMediator;

    /**
     * Filled only by the head-ranking callback.
     */
    private Ranking weekRanking = null;
    private Ranking monthRanking = null;
    /**
     * The headState value that selects the total list. Any other value selects the around list.
     */
    private int totalRanking = 0;

    private int AroundRanking = 1;
    /**
     * Starts at 0, equal to totalRanking, so requestData loads the total list until getMonthData
     * passes another state.
     */
    private int headState = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userMediator = (UserMediator) MediatorManager.getInstance(context).get(
                MediatorManager.USER_MEDIATOR);

        rankingMediator = (RankingMediator) MediatorManager.getInstance(context)
                .get(MediatorManager.RANKING_MEDIATOR);

        user = userMediator.getUser();
        // The adapter is built with the current user fetched just above.
        adapter = new RankingListAdapter(getActivity(), user);
        page = new Page();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ranking_child, container,
                false);

        // The data loads start before the views are bound. This works because AsyncTask delivers
        // results on the main thread only after onCreateView returns.
        initData();
        initView();
        initListeners();

        return rootView;
    }

    public void initView() {
        sListView = (PullToRefreshListView) rootView
                .findViewById(R.id.week_month_listview);

        // The footer is inflated with no parent, and addFooterView attaches it below.
        View footView = LayoutInflater.from(getActivity()).inflate(
                R.layout.more_button, null);

        mMoreProgressBar = (ProgressBar) footView
                .findViewById(R.id.refresh_progress);
        // The progress bar and the more text stay hidden until a load finds a next page.
        mMoreProgressBar.setVisibility(View.GONE);

        mMoreText = (TextView) footView.findViewById(R.id.mb_more_Btn);
        mMoreText.setVisibility(View.GONE);
        mMoreText.setOnClickListener(this);

        sListView.addFooterView(footView, null, true);
        View emptyDataView = rootView
                .findViewById(R.id.empty_data);
        // The list shows this view while the adapter has no rows.
        sListView.setEmptyView(emptyDataView);
        sListView.setAdapter(adapter);
        adapter.setListView(sListView);
    }

    private void initData() {
        // Dismissed in onPostExecute of whichever task finishes.
        MCProgress.show(R.string.common_loading, context);
        getHeadRankingData();
        getTotalRankingData();
    }

    /**
     * Uses the stored headState, whereas getMonthData takes a new state and clears the list first.
     */
    private void requestData() {
        mIsLoading = true;
        // headState follows the last getMonthData call, so a refresh reloads the list shown.
        if (totalRanking != headState) {
            getAroundRankingData();
        } else {
            getTotalRankingData();
        }
    }

    /**
     * For example, getMonthData(0) resets page and rows and loads the total list, and
     * getMonthData(1) loads the around list.
     */
    public void getMonthData(int aheadState) {
        headState = aheadState;
        mIsLoading = true;
        clearData();
        if (totalRanking != aheadState) {
            getAroundRankingData();
        } else {
            getTotalRankingData();
        }
    }

    private void clearData() {
        page.clear();
        // Guards against a call that comes before onCreate has built the adapter.
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * A two-row reply fills both the week and month fields, in that order. A one-row reply fills
     * only the month field. Null or any other size leaves both unchanged.
     */
    private void getHeadRankingData() {
        rankingMediator
                .requestHeadRanking(new RankingMediator.OnHeadRankingGet() {

                    @Override
                    public void headRankingGet(List<Ranking> userRankingList) {
                        if (userRankingList != null) {
                            if (2 == userRankingList.size()) {
                                weekRanking = userRankingList.get(0);
                                monthRanking = userRankingList.get(1);
                            } else if (1 == userRankingList.size()) {
                                monthRanking = userRankingList.get(0);
                            }
                        }
                    }
                });
    }

    private void getTotalRankingData() {

        // The mediator call runs off the main thread. An MCException is published as a toast on
        // the main thread and yields a null result.
        new AsyncTask<Object, String, List<Ranking>>() {

            @Override
            protected List<Ranking> doInBackground(Object... params) {
                List<Ranking> list = null;
                try {
                    list = rankingMediator.getTotalRankingData(1, page);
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
            protected void onPostExecute(List<Ranking> result) {
                MCProgress.dismiss();
                mIsLoading = false;

                // The page advances after each total load that brought rows, before
                // updateRankingList checks hasNext to decide whether the footer shows.
                if (result != null && !result.isEmpty() && page.hasNext())
                    page.next();

                updateRankingList(result);
            }
        }.execute();
    }

    /**
     * Unlike the total load, this passes no page and never advances it, so the footer follows
     * whatever page state is left from before.
     */
    private void getAroundRankingData() {

        new AsyncTask<Object, String, List<Ranking>>() {

            @Override
            protected List<Ranking> doInBackground(Object... params) {
                List<Ranking> list = null;
                try {
                    list = rankingMediator
                            .getAroundRankingData(1);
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
            protected void onPostExecute(List<Ranking> result) {
                MCProgress.dismiss();
                mIsLoading = false;
                updateRankingList(result);
            }
        }.execute();
    }

    /**
     * Scroll events are forwarded to sListView so that its own pull tracking still receives them.
     */
    private void initListeners() {
        sListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        sListView.onScrollStateChanged(view, scrollState);

                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        sListView.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);

                        // Fires when the last row is on screen, for example first 5 + visible 5 ==
                        // total 10, but only with more than 2 items and the more text visible.
                        if (firstVisibleItem + visibleItemCount == totalItemCount
                                && totalItemCount > 2
                                && mMoreText.getVisibility() == View.VISIBLE) {
                            // 执行自动加载更多
                            if (!mIsLoading) {
                                autoLoadMore();
                            } else {
                                // While a load runs, the more text is hidden, so scrolling cannot
                                // queue another load.
                                mMoreText.setVisibility(View.GONE);
                            }
                        }

                    }
                });

        sListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                if (isFirstLoad)
                    isFirstLoad = false;

                if (!mIsLoading) {
                    mMoreText.setVisibility(View.GONE);
                    mMoreProgressBar.setVisibility(View.GONE);

                    // Clearing the page makes a total reload start from the beginning. If a load
                    // is already running, the pull is ended at once.
                    page.clear();
                    requestData();
                } else {
                    sListView.onRefreshComplete();
                }
            }
        });

    }

    private void updateRankingList(List<Ranking> entityList) {

        // An empty or null result leaves the adapter unchanged and resets the list state, the
        // footer as it was before a load of more.
        if (entityList == null || entityList.size() == 0) {
            // 重置状态
            mMoreText.setVisibility(page.hasNext() ? View.VISIBLE : View.GONE);
            mMoreProgressBar.setVisibility(View.GONE);
            setLoadMoreText(mMoreText, mMoreProgressBar);
            if (sListView.isPullRefreshing()) {
                sListView.onRefreshComplete();
            } else {
                // When no pull is active, the list scrolls to position 1.
                sListView.setSelection(1);
            }
            return;
        }

        // A load-more result is appended, while a pull-refresh result replaces all rows.
        if (!sListView.isPullRefreshing()) {
            adapter.addList(entityList);
        } else {
            adapter.clear();
            adapter.addList(entityList);

            sListView.onRefreshComplete();
        }

        if (page.hasNext()) {
            mMoreText.setVisibility(View.VISIBLE);
            mMoreProgressBar.setVisibility(View.GONE);
        } else {
            mMoreText.setVisibility(View.GONE);
            mMoreProgressBar.setVisibility(View.GONE);
        }

        setLoadMoreText(mMoreText, mMoreProgressBar);
        // The first successful load calls pullRefresh, which runs onRefresh, which clears the page
        // and reloads. This time the rows are replaced.
        if (isFirstLoad) {
            isFirstLoad = false;
            sListView.pullRefresh();
        }

    }

    /**
     * Does nothing when the page reports no next page. Otherwise it shows the progress bar, so the
     * text becomes load_more.
     */
    private void autoLoadMore() {

        if (page.hasNext()) {

            mMoreProgressBar.setVisibility(View.VISIBLE);
            // 切换按钮文本
            setLoadMoreText(mMoreText, mMoreProgressBar);
            // 开始读取数据
            requestData();
        }

    }

    // 如果按钮状态不为GONE，则根据进度条是否显示切换文本
    public void setLoadMoreText(TextView mMoreText, ProgressBar mMoreProgressBar) {

        if (mMoreText.getVisibility() != View.GONE) {
            if (mMoreProgressBar.getVisibility() == View.GONE) {
                mMoreText.setText(R.string.more);
            } else {
                mMoreText.setText(R.string.load_more);
            }
        }
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    /**
     * Setting true makes the next non-empty result start a pull refresh.
     */
    public void setFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        // The "clickFenDuan" event is logged on every resume, not just the first.
        MobclickAgent.onEvent(context, "clickFenDuan");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {

    }

}
