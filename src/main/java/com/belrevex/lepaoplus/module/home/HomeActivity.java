/*
 * Shows the main screen with its navigation drawer and runs the start-up checks. onCreate
 * registers a push-message receiver, sets up the drawer and looks up the exercise mediator. It
 * then either opens the plan reminder dialog, when started from the alarm notification, or offers
 * to sync or delete exercises stored under visitor id 0. Afterwards it checks for a speech engine
 * and, for a logged-in user, syncs exercises on a background thread. Back presses go through a
 * two-step exit whose flag a Handler clears after three seconds. While the activity lives, push
 * broadcasts are relayed as an unread-notification broadcast.
 */
package com.belrevex.lepaoplus.module.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.exercise.ExerciseFragment;
import com.belrevex.lepaoplus.module.plan.PlanTimeTipDialogActivity;
import com.belrevex.lepaoplus.util.ApkInstaller;
import com.belrevex.lepaoplus.util.Constant;
import com.iflytek.speech.SpeechUtility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 
 * 主界面
 */
public class HomeActivity extends ActionBarActivity implements
        DrawerFragment.NavigationDrawerCallbacks {
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    private DrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title. For use in
     * {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    private UserMediator userMediator;

    private ExerciseMediator exerciseMediator;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired, or the receiver outlives the activity.
     */
    private MessageReceiver mMessageReceiver;
    private Activity context = this;
/**
 * Set by the first back press and cleared by mHandler three seconds later; a second back press
 * while it is true ends the process.
 */
private boolean isExit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        registerMessageReceiver(); // used for receiver msg

        mNavigationDrawerFragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Mediators are looked up by string key. The SPORT_MEDIATOR key is expected to return an
        // ExerciseMediator.
        exerciseMediator = (ExerciseMediator) MediatorManager
                .getInstance(this).get(MediatorManager.SPORT_MEDIATOR);
        userMediator = (UserMediator) MediatorManager.getInstance(this).get(
                MediatorManager.USER_MEDIATOR);
        // An intent carrying ACTION_FROM_NOTIFICATION goes straight to the reminder dialog and
        // skips the visitor-data prompt; the speech check and the sync below still run on both
        // paths.
        String action = getIntent().getAction();
        // 如果是从闹钟过来的点击事件
        if (action != null && action.equals(Constant.ACTION_FROM_NOTIFICATION)) {
            // 跳转计划闹钟
            Intent intent = new Intent(this, PlanTimeTipDialogActivity.class);
            intent.putExtra(PlanTimeTipDialogActivity.KEY_USERID, MainApplication.Instance().userId);
            startActivity(intent);
        } else {
            // 已登录且存在游客数据时,提示同步或删除
            int userId = MainApplication.Instance().userId;
            // Exercises recorded without an account are kept under user id 0, so the prompt
            // appears only when someone is logged in (id not 0) and id 0 still has data. Example:
            // userId 12 with visitor records shows the dialog; userId 0 never does.
            if (userId != 0
                    && exerciseMediator.isDataExist(0)) {
                MCDialog.Builder builder = new MCDialog.Builder(context);
                builder.setTitle(R.string.common_warm_tip);
                builder.setMessage("检测到存在游客数据,您可以同步或者删除数据");
                builder.setLeftButton(R.string.common_delete,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Discards the records kept under id 0 instead of moving them to
                                // the logged-in account.
                                exerciseMediator
                                        .deleteExercisesByUserId(0);
                            }
                        });

                builder.setRightButton(R.string.common_sync,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The exercises returned for the logged-in user are uploaded one
                                // by one off the UI thread. A failed upload is logged and the
                                // rest still upload; the fragments are refreshed at once.
                                final ArrayList<Exercise> exercises = exerciseMediator
                                        .updateVisitorData(userId);
                                new Thread(new Runnable() {
                                    public void run() {
                                    for (int i = 0; i < exercises.size(); i++) {
                                        try {
                                            exerciseMediator
                                                    .uploadExercise(exercises
                                                            .get(i));
                                        } catch (MCException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    }
                                }).start();
                                updateFragments();
                            }
                        });
                builder.show();
            }

        }

        // Runs on every creation of the activity, including the notification path, so a missing
        // speech engine is reported each time.
        initTts();

        // 已登录时自动同步数据到服务器
        if (MainApplication.Instance().userId > 0) {
            Runnable n = new Runnable() {
                public void run() {
                    exerciseMediator.syncExercise(MainApplication.Instance()
                            .userId);
                }
            };
            Thread t = new Thread(n);
            t.start();
        }

    }

    /**
     * Re-binds the exercise fragment only if one is attached under ExerciseFragment.TAG. When
     * another section is showing, the lookup returns null and nothing happens; the instanceof
     * check skips any other fragment found under that tag.
     */
    private void updateFragments() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ExerciseFragment.TAG);
        if (fragment != null) {
            if (fragment  instanceof ExerciseFragment) {
                ExerciseFragment exerciseFragment = (ExerciseFragment)fragment ;
                exerciseFragment.bindData();
            }
        }
    }

    /**
     * A null or empty engine list counts as no speech engine installed, and the dialog offers to
     * install the service bundled in assets as SpeechService.mp3; Cancel just closes the dialog.
     * When an engine is present, the method only registers the app id.
     */
    private void initTts() {
        if (SpeechUtility.getUtility(this).queryAvailableEngines() == null
                || SpeechUtility.getUtility(this).queryAvailableEngines().length <= 0) {
            MCDialog.Builder builder = new MCDialog.Builder(this);
            builder.setTitle(R.string.common_warm_tip);
            builder.setMessage(R.string.tts_tip_not_installed);
            builder.setLeftButton(R.string.common_cancel, null);
            builder.setRightButton(R.string.common_confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface,
                                int i) {
                            String apkAbsPath = SpeechUtility.getUtility(
                                    context).getComponentUrl();
                            String assetsApk = "SpeechService.mp3";
                            processInstall(context, apkAbsPath, assetsApk);
                        }
                    });
            builder.show();
        } else {
            // 设置语音服务的appid
            SpeechUtility.getUtility(this).setAppid("YOUR_IFLYTEK_APPID");

        }

    }

    /**
     * 安装
     * 
     * @param filename assets中的文件名
     * @return true为安装成功；false为失败
     */
    private boolean processInstall(Context context, String apkAbsPath,
            String filename) {
        boolean isInstallSuccess = true;
        // installFromAssets reports failure by returning false; the toast is then the only
        // feedback, and the method returns true in every other case.
        if (!ApkInstaller.installFromAssets(context, filename)) {
            MCToast.show(R.string.tts_tip_install_fail, context);
            isInstallSuccess = false;
        }
        return isInstallSuccess;
    }

    public void onNavigationDrawerItemSelected(int position) {
    }

    /**
     * Maps a drawer section index to its title: 0 sport, 1 history, 2 plan, 3 setting. Any other
     * number leaves mTitle as it was, which starts as the activity title read in onCreate.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 0:
                mTitle = getString(R.string.title_sport);
                break;
            case 1:
                mTitle = getString(R.string.title_history);
                break;
            case 2:
                mTitle = getString(R.string.title_plan);
                break;
            case 3:
                mTitle = getString(R.string.title_setting);
                break;

        }
    }

    /**
     * Applies the title chosen by onSectionAttached. It dereferences getSupportActionBar directly,
     * so it assumes the activity has an action bar.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeydown = true;
        // Back is always consumed and returns true, so the default finish never runs; every other
        // key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                 toQuitTheApp();
                isKeydown = true;
                break;
            }
            default:
                isKeydown = super.onKeyDown(keyCode, event);
                break;
        }
        return isKeydown;
    }
    /**
     * Two presses within three seconds exit. Example: a press at 0 s shows the toast and sets
     * isExit; a press at 2 s finds it true and exits. A press at 4 s instead finds it already
     * reset by the message sent at 0 s and shows the toast again.
     */
    private void toQuitTheApp() {
        if (isExit) {
            // Brings the launcher forward first, then lets the analytics library save its session
            // before System.exit ends the process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        } else {
            isExit = true;
            MCToast.showLong(R.string.common_tip_click_again, this);
            mHandler.sendEmptyMessageDelayed(20, 3000);
        }
    }
    /**
     * Created on the main thread, so the delayed reset runs on the UI thread, the same thread as
     * onKeyDown, and both touch isExit in turn.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    isExit = false;
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * A non-static inner class, so onReceive can call the activity's private sendBroadcast();
     * broadcasts with any other action are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
                sendBroadcast();
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders receivers of an ordered broadcast; 1000 puts this one near the
        // front when the push action is sent that way.
        filter.setPriority(1000);
        filter.addAction(Constant.ACTION_PUSH_MESSAGE);
        registerReceiver(mMessageReceiver, filter);
    }
    private void sendBroadcast() {
        Intent intent = new Intent(); // Itent就是我们要发送的内容
        intent.setAction(Constant.ACTION_NOT_READ_NOTIFICATION); // 设置你这个广播的action，只有和这个action一样的接受者才能接收广播
        sendBroadcast(intent); // 发送广播
    }
    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws, so the two calls must stay paired.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header shows the profile as it is now, also after it was changed on another screen.
        mNavigationDrawerFragment.onRefresh();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
