/*
 * A dialog-styled activity that tells the user it is time for exercise and clears that user's
 * saved plan time as soon as it is created. Since the plan time is cleared, the plan screen shows
 * its create panel on its next resume. It reuses a generic dialog layout with one center button,
 * which closes the activity.
 */
package com.belrevex.lepaoplus.module.plan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.umeng.analytics.MobclickAgent;

public class PlanTimeTipDialogActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PlanTimeTipDialogActivity";

    /**
     * Intent extra key, whose value the caller must put as an int user id.
     */
    public static final String KEY_USERID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default_blue);

        initView();

        // A missing extra falls back to 0, and the removal then runs for user id 0.
        int userId = getIntent().getIntExtra(KEY_USERID, 0);
        // The plan time is removed in onCreate, so it is cleared before the user presses the
        // button.
        MCSharePreference.remove(userId, MCSharePreference.PLAN_TIME);

        MCLog.i(TAG, "MCSharePreference.remove userId = " + userId);
    }

    private void initView() {

        TextView titleView = ((TextView) findViewById(R.id.title));
        titleView.setText(R.string.common_warm_tip);

        TextView msgView = ((TextView) findViewById(R.id.msg));
        msgView.setText(R.string.plan_tip_time_to_sport);

        // Hiding the side buttons and both separators turns the shared layout into a single-button
        // dialog.
        findViewById(R.id.left).setVisibility(View.GONE);
        findViewById(R.id.right).setVisibility(View.GONE);
        findViewById(R.id.separator1).setVisibility(View.GONE);
        findViewById(R.id.separator2).setVisibility(View.GONE);

        Button btnCenter = (Button) findViewById(R.id.center);
        btnCenter.setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
        btnCenter.setText(R.string.common_got_it);
        btnCenter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both page and session tracking are started here and ended in onPause.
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
