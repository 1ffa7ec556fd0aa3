/*
 * Collects feedback text and submits it through SettingMediator in an AsyncTask, with a progress
 * dialog during the call. On success, a dialog thanks the user and its button closes the screen.
 * On failure, the error message is toasted and the screen stays open with the text intact.
 * Analytics page timing is paired across onResume and onPause.
 */
package com.belrevex.lepaoplus.module.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.SettingMediator;
import com.belrevex.lepaoplus.util.Constant;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends ActionBarActivity {

    private static final String TAG = "FeedbackActivity";

    /**
     * The field initializer runs at construction, so it holds this activity for the MCToast,
     * MCProgress and MCDialog calls.
     */
    private Activity context = this;

    private EditText contentView;

    private SettingMediator settingMediator;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        settingMediator = (SettingMediator) MediatorManager.getInstance(context).get(MediatorManager.SETTING_MEDIATOR);
        contentView = (EditText) findViewById(R.id.msg_layout);


    }


    public void onClickSubmit(View v) {
        // Trimmed, so input of only spaces counts as empty and sends nothing.
        final String content = contentView.getText().toString().trim();
        if (content.equals("")) {
            MCToast.show(R.string.feedback_tip_no_content, context);
            return;
        }

        new AsyncTask<Object, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                MCProgress.show(R.string.common_submitting, context);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Starts true and turns false only when submitFeedBack throws MCException.
                Boolean reCode = true;
                try {
                    // The feedback type is sent as the string form of the app feedback constant.
                    settingMediator.submitFeedBack(content, String.valueOf(Constant.FEEDBACK_TYPE_APP));
                } catch (MCException e) {
                    e.printStackTrace();
                    reCode = false;
                    publishProgress(e.getMessage());
                }
                return reCode;
            }

            @Override
            protected void onProgressUpdate(String[] values) {
                MCToast.show(values[0], context);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                MCProgress.dismiss();

                // A false result shows no dialog, so the toast from onProgressUpdate is the only
                // report.
                if(result){
                    MCDialog.Builder builder = new MCDialog.Builder(context);
                    builder.setTitle(R.string.common_warm_tip);
                    builder.setMessage(R.string.feedback_thanks);
                    builder.setLeftButton(R.string.feedback_back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            finish();

                        }
                    });
                    builder.show();
                }
            }

        }.execute();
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
