/*
 * Shows a paged ranking list in a pull-to-refresh list view, drawing rows from either a total
 * ranking that pages through a shared Page or an around ranking that takes no Page. List loads
 * start from onCreateView through initData. Each list load is an AsyncTask whose onPostExecute
 * clears mIsLoading and passes the rows to updateRankingList, which appends or replaces them and
 * shows the footer "more" text while page.hasNext() is true. Reaching the bottom with that text
 * visible calls autoLoadMore, and a pull calls onRefresh, which clears page first. Both go through
 * requestData, which picks the source from headState, and getWeekData lets a caller switch the
 * source and restart from an empty list.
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

public class WeekFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "WeekFragment";
    private Activity context;
    private ProgressBar mMoreProgressBar;
    private TextView mMoreText;
    private RankingListAdapter adapter;
    private View rootView;
    /**
     * 显示排行榜的listview
     */
    private PullToRefreshListView sListView;
    private UserMediator userMediator;
    private User user = null;
    /**
     * Filled, with monthRanking, by the head ranking callback in getHeadRankingData.
     */
    private Ranking weekRanking = null;
    private Ranking monthRanking = null;
    private RankingMediator rankingMediator;
    private Page page;
    /**
     * True while a list request is in flight. requestData and getWeekData set it, and each
     * onPostExecute clears it, so scrolling and pulling don't start a second load.
     */
    private boolean mIsLoading = false;
    /**
     * While true, the first successful load ends with sListView.pullRefresh(). onRefresh and that
     * step both clear it.
     */
    private boolean isFirstLoad = true;
    /**
     * 总排行榜
     */
    private int totalRanking = 0;
    /**
     * 附近排行榜
     */
    private int AroundRanking = 1;

    /**
     * Compared with totalRanking (0) in requestData and getWeekData: 0 picks the total ranking,
     * and any other value picks the around ranking.
     */
    private int headState = 0;

    private int periodState = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate reads the mediators through this context, so it relies on onAttach running
        // first, which the fragment lifecycle ensures.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userMediator = (UserMediator) MediatorManager.getInstance(context).get(MediatorManager.USER_MEDIATOR);
        rankingMediator = (RankingMediator) MediatorManager.getInstance(context).get(MediatorManager.RANKING_MEDIATOR);
        user = userMediator.getUser();
        adapter = new RankingListAdapter(getActivity(), user);
        page = new Page();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ranking_child, container, false);
        // initData runs before initView, but its list results arrive in onPostExecute on the main
        // thread after this method returns, so sListView and the footer exist by then.
        initData();
        initView();
        initListeners();
        return rootView;
    }


    public void initView() {
        View footView;
        sListView = (PullToRefreshListView) rootView.findViewById(R.id.week_month_listview);
        // The footer holds the "more" text and a spinner. Both start hidden until a load reports a
        // next page.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.more_button, null);
        mMoreProgressBar = (ProgressBar) footView.findViewById(R.id.refresh_progress);
        mMoreProgressBar.setVisibility(View.GONE);

        mMoreText = (TextView) footView.findViewById(R.id.mb_more_Btn);
        mMoreText.setVisibility(View.GONE);
        mMoreText.setOnClickListener(this);
        // Added before setAdapter, which older ListView versions require for footers.
        sListView.addFooterView(footView, null, true);
        sListView.setAdapter(adapter);
        adapter.setListView(sListView);
        View emptyDataView = rootView.findViewById(R.id.empty_data);
        sListView.setEmptyView(emptyDataView);
    }


    private void initData() {
        // Whichever list load finishes dismisses this dialog. The head ranking request never
        // touches it.
        MCProgress.show(R.string.common_loading, context);
        getHeadRankingData();
        getTotalRankingData();

    }

    private void requestData() {
        mIsLoading = true;
        // Example: headState 1 differs from totalRanking 0, so the around ranking loads, while
        // headState 0 loads the next total page.
        if (totalRanking != headState) {
            getAroundRankingData();
        } else {
            getTotalRankingData();
        }
    }

    public void getWeekData(int aheadState) {
        headState = aheadState;
        // Clearing page and adapter first makes the new source start at its first page, with no
        // rows left over from the old one.
        clearData();
        mIsLoading = true;
        if (totalRanking != aheadState) {
            getAroundRankingData();
        } else {
            getTotalRankingData();
        }
    }


    private void clearData() {
        page.clear();
        if (adapter != null)
            adapter.clear();

    }

    private void getTotalRankingData() {

        new AsyncTask<Object, String, List<Ranking>>() {

            @Override
            protected List<Ranking> doInBackground(Object... params) {
                List<Ranking> rankingList = null;
                try {
                    // Errors reach the user as a toast through publishProgress, since this runs
                    // off the main thread. The null result marks the load as failed.
                    rankingList = rankingMediator.getTotalRankingData(0, page);
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return rankingList;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                MCToast.show(values[0], context);
            }

            @Override
            protected void onPostExecute(List<Ranking> result) {
                MCProgress.dismiss();
                mIsLoading = false;
                // Advances before updateRankingList, so hasNext() there says whether a page after
                // this one exists. A failed load keeps the page, so the next load asks for it again.
                if (result != null && page.hasNext()) {
                    page.next();
                }
                updateRankingList(result);
            }
        }.execute();
    }

    private void getAroundRankingData() {
        new AsyncTask<Object, String, List<Ranking>>() {

            @Override
            protected List<Ranking> doInBackground(Object... params) {
                List<Ranking> rankingList = null;
                try {
                    // The around ranking takes no Page, so this load never advances page.
                    rankingList = rankingMediator.getAroundRankingData(0);
                } catch (MCException e) {
                    e.printStackTrace();
                    publishProgress(e.getMessage());
                }
                return rankingList;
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

    private void getHeadRankingData() {
        rankingMediator.requestHeadRanking(new RankingMediator.OnHeadRankingGet() {
            @Override
            public void headRankingGet(List<Ranking> userRankingList) {
                // Two entries fill week, then month. One entry fills only month. A null list or
                // any other size leaves both as they were.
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

    private void initListeners() {
        sListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded so the list view's own scroll handling still runs alongside this
                // listener.
                sListView.onScrollStateChanged(view, scrollState);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                sListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // True when the last row is on screen, e.g. first 7 plus 5 visible equals 12
                // total.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // More than 2 rows and a visible "more" text start the next page. If a load is
                    // already running, the text is hidden instead.
                    if (totalItemCount > 2 && mMoreText.getVisibility() == View.VISIBLE) {
                        if (!mIsLoading) {
                            autoLoadMore();
                        } else {
                            mMoreText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        sListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull clears isFirstLoad so that updateRankingList won't start another
                // automatic pull.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                if (!mIsLoading) {
                    mMoreText.setVisibility(View.GONE);
                    mMoreProgressBar.setVisibility(View.GONE);
                    //刷新清除数据！
                    page.clear();
                    requestData();
                } else {
                    // A load is already running, so the pull only closes its indicator.
                    sListView.onRefreshComplete();
                }
            }
        });

    }

    private void updateRankingList(List<Ranking> entityList) {
        // A failed load keeps the current rows. It closes the refresh indicator, or scrolls to
        // row 1 otherwise, and puts the footer back as it was before a load of more.
        if (null == entityList) {
            mMoreText.setVisibility(page.hasNext() ? View.VISIBLE : View.GONE);
            mMoreProgressBar.setVisibility(View.GONE);
            setLoadMoreText(mMoreText, mMoreProgressBar);
            if (sListView.isPullRefreshing()) {
                sListView.onRefreshComplete();
            } else {
                sListView.setSelection(1);
            }
        } else {
            // A load during a pull replaces the rows, and any other load appends them.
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
            // Runs once: after the first successful load, a pull refresh is started through the
            // list view.
            if (isFirstLoad) {
                isFirstLoad = false;
                sListView.pullRefresh();
            }
        }
    }

    private void autoLoadMore() {
        // With no next page nothing starts, and the spinner stays hidden.
        if (page.hasNext()) {
            mMoreProgressBar.setVisibility(View.VISIBLE);
            setLoadMoreText(mMoreText, mMoreProgressBar);
            requestData();
        }
    }

    public void setLoadMoreText(TextView mMoreText, ProgressBar mMoreProgressBar) {
        // A hidden label is left unchanged. Otherwise the spinner picks the text: gone shows
        // R.string.more, visible shows R.string.load_more.
        if (mMoreText.getVisibility() == View.GONE) {
            return;
        }
        if (mMoreProgressBar.getVisibility() == View.GONE) {
            mMoreText.setText(R.string.more);
        } else {
            mMoreText.setText(R.string.load_more);
        }
    }

    /**
     * Together with setFirstLoad, this lets the owner read or re-arm the single automatic pull
     * refresh after the first load.
     */
    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause, and each resume also counts one event.
        MobclickAgent.onPageStart(TAG);
        //友盟分段统计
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
