/*
 * Drives the home screen's navigation drawer: a header with the user's nickname and avatar, and a
 * six-entry list. The first three entries replace the content fragment in R.id.container; the last
 * three start separate activities. The host must implement NavigationDrawerCallbacks, be both a
 * HomeActivity and an ActionBarActivity, and call setUp after its view exists. setUp wires the
 * action bar toggle and shows the saved section. mCurrentSelectedPosition holds only sections that
 * replaced the content, and it survives recreation through the saved state. A broadcast receiver
 * refreshes the unread count on the notification entry, and the header refreshes each time the
 * drawer opens.
 */
package com.belrevex.lepaoplus.module.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.mediator.UserNotificationMediator;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.exercise.ExerciseFragment;
import com.belrevex.lepaoplus.module.history.HistoryFragment;
import com.belrevex.lepaoplus.module.plan.PlanFragment;
import com.belrevex.lepaoplus.module.ranking.RankingActivity;
import com.belrevex.lepaoplus.module.setting.SettingActivity;
import com.belrevex.lepaoplus.module.user.notification.UserNotificationActivity;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.module.welcome.SetNickAvatarActivity;
import com.belrevex.lepaoplus.util.AsyncImageLoader;
import com.belrevex.lepaoplus.util.Constant;

/**
 * 主界面的侧边栏
 * <p>
 * 头部显示用户的昵称和头像; 列表中运动、历史、计划替换主界面内容, 排行、消息、设置打开各自的界面.
 * </p>
 */
public class DrawerFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AsyncImageLoader.ImageCallback {

    /** 列表项, 顺序与列表一致 */
    public static final int SECTION_SPORT = 0;
    /**
     * selectItem treats 3, 4 and 5 as activities and every other position as a content section.
     */
    public static final int SECTION_HISTORY = 1;
    public static final int SECTION_PLAN = 2;
    public static final int ITEM_RANKING = 3;
    public static final int ITEM_NOTIFICATION = 4;
    public static final int ITEM_SETTING = 5;

    /**
     * Bundle key under which the current section survives recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, which is why selectItem checks it for null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer view itself, which isDrawerOpen and closeDrawer need.
     */
    private View mFragmentContainerView;
    private ListView mDrawerListView;
    private ArrayAdapter<String> mDrawerAdapter;
    /**
     * Backing array of the adapter. The receiver edits the notification entry in place.
     */
    private String[] mDrawerItems;
    private ImageView avatarView;
    private TextView nicknameView;

    private UserMediator userMediator;
    private UserNotificationMediator userNotificationMediator;
    private AsyncImageLoader imageLoader;
    /** 当前显示的内容(运动、历史或计划) */
    private int mCurrentSelectedPosition = SECTION_SPORT;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement the callbacks interface.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the section shown before recreation; setUp reopens it later.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        userMediator = (UserMediator) MediatorManager.getInstance(getActivity()).get(MediatorManager.USER_MEDIATOR);
        userNotificationMediator = (UserNotificationMediator) MediatorManager.getInstance(getActivity())
                .get(MediatorManager.USERNOTIFICATION_MEDIATOR);
        imageLoader = new AsyncImageLoader(this);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // fragment's whole life, not only while it is visible.
        getActivity().registerReceiver(notReadReceiver, new IntentFilter(Constant.ACTION_NOT_READ_NOTIFICATION));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(notReadReceiver);
        super.onDestroy();
    }

    /** 未读消息数变化(收到推送或读了一条消息)时刷新消息项上的未读数 */
    private final BroadcastReceiver notReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is read off the main thread. Null means the read failed, and the label is
            // then left as it was.
            new AsyncTask<Object, Object, Integer>() {
                @Override
                protected Integer doInBackground(Object... params) {
                    try {
                        return userNotificationMediator.getCountNotReadNotification();
                    } catch (MCException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Integer count) {
                    // The fragment may have been detached while the count was loading, and
                    // getString needs it to be attached.
                    if (count == null || !isAdded()) {
                        return;
                    }
                    // An ArrayAdapter built from an array wraps it with Arrays.asList, so writing
                    // into mDrawerItems changes the adapter's item and notifyDataSetChanged
                    // redraws it. A count of 0 restores the plain label.
                    mDrawerItems[ITEM_NOTIFICATION] = count > 0
                            ? getString(R.string.drawer_notification_count, count)
                            : getString(R.string.drawer_notification);
                    mDrawerAdapter.notifyDataSetChanged();
                }
            }.execute();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 让侧边栏处理ActionBar左上角的按钮
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        avatarView = (ImageView) rootView.findViewById(R.id.drawer_avatar);
        nicknameView = (TextView) rootView.findViewById(R.id.drawer_nickname);
        rootView.findViewById(R.id.drawer_header).setOnClickListener(this);

        mDrawerListView = (ListView) rootView.findViewById(R.id.drawer_list);
        // This order must match the SECTION_ and ITEM_ constants, which are used as indexes into
        // this array.
        mDrawerItems = new String[] {
                getString(R.string.title_sport),
                getString(R.string.title_history),
                getString(R.string.title_plan),
                getString(R.string.drawer_ranking),
                getString(R.string.drawer_notification),
                getString(R.string.title_setting),
        };
        // Each row is inflated from drawer_list_item, and its text goes into the view with id
        // text1.
        mDrawerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.drawer_list_item,
                android.R.id.text1, mDrawerItems);
        mDrawerListView.setAdapter(mDrawerAdapter);
        mDrawerListView.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * 
     * @param fragmentId The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs the activity's view to exist, so setUp must run after the activity has set its
        // content.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // getActionBar casts the activity to ActionBarActivity, so the host must be one.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is detached, when getActivity would
                // be null.
                if (isAdded()) {
                    ((HomeActivity) getActivity()).restoreActionBar();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (isAdded()) {
                    // The header is refreshed on each open, so nickname and avatar changes made
                    // elsewhere show up.
                    onRefresh();
                }
            }
        };
        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // 打开时显示运动(或重建前所在的内容)
        selectItem(mCurrentSelectedPosition);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * 刷新头部的昵称和头像
     */
    public void onRefresh() {
        // Before onCreateView the header views do not exist, so nothing is done.
        if (nicknameView == null) {
            return;
        }
        User user = userMediator.getUser();
        // A missing user and a visitor both get the visitor label and the default avatar.
        if (user == null || userMediator.isVisitor()) {
            nicknameView.setText(R.string.drawer_visitor);
            avatarView.setImageResource(R.drawable.drawer_avatar_default);
            return;
        }
        nicknameView.setText(user.getNickname());
        // 未缓存时返回null, 下载完成后由imageLoaded设置
        Drawable avatar = imageLoader.loadDrawable(user.getAvatar());
        if (avatar != null) {
            avatarView.setImageDrawable(avatar);
        } else {
            avatarView.setImageResource(R.drawable.drawer_avatar_default);
        }
    }

    @Override
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        User user = userMediator.getUser();
        // Loads finish asynchronously. The URL is compared with the current user's avatar, so a
        // late result for an earlier avatar or user is dropped.
        if (imageDrawable != null && avatarView != null && user != null
                && imageUrl.equals(user.getAvatar())) {
            avatarView.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position maps directly to the SECTION_ and ITEM_ constants.
        selectItem(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.drawer_header) {
            // Visitors are sent to log in; signed-in users go to edit their nickname and avatar.
            if (userMediator.isVisitor()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                // 修改昵称头像, 模式由flags传递
                Intent intent = new Intent(getActivity(), SetNickAvatarActivity.class);
                intent.setFlags(SetNickAvatarActivity.FROM_MODIFY);
                startActivity(intent);
            }
        }
    }

    private void selectItem(int position) {
        // Stays null for sections, including any position not listed below.
        Class<?> screen = null;
        switch (position) {
            case ITEM_RANKING:
                screen = RankingActivity.class;
                break;
            case ITEM_NOTIFICATION:
                screen = UserNotificationActivity.class;
                break;
            case ITEM_SETTING:
                screen = SettingActivity.class;
                break;
            default:
                break;
        }
        if (screen != null) {
            // 打开的界面不替换内容, 列表仍标记当前内容
            startActivity(new Intent(getActivity(), screen));
            // This re-marks the current section, so the tapped activity entry does not stay
            // highlighted.
            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        } else {
            // Only content sections are remembered, so after opening settings the drawer still
            // marks the section that was shown, for example history.
            mCurrentSelectedPosition = position;
            mDrawerListView.setItemChecked(position, true);
            Fragment fragment;
            String tag;
            switch (position) {
                case SECTION_HISTORY:
                    fragment = new HistoryFragment();
                    tag = HistoryFragment.TAG;
                    break;
                case SECTION_PLAN:
                    fragment = new PlanFragment();
                    tag = PlanFragment.TAG;
                    break;
                // Position 0 and any unknown position fall back to the exercise fragment; position
                // 1, for example, gives HistoryFragment.
                default:
                    fragment = new ExerciseFragment();
                    tag = ExerciseFragment.TAG;
                    break;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, fragment, tag).commit();
            // 内容在onAttach中通过onSectionAttached记下标题, 之后才能显示
            fragmentManager.executePendingTransactions();
            ((HomeActivity) getActivity()).restoreActionBar();
        }
        // Null when setUp has not run yet.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            // The host is told about every position, including those that only started an
            // activity.
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment does not call into the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only content sections are saved, because activity entries never change this field.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button clicks to open or close the drawer; other items go to
        // the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        // Throws ClassCastException when the host is not an ActionBarActivity.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }
}
