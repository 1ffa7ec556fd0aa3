/*
 * Shows the result of the exercise held by ExerciseMediator: a three-page pager (map, realtime,
 * sections), the exercise date, and one action button whose role depends on the user and the
 * exercise. onCreate resolves both mediators before initView, because initView reads the user
 * state and the exercise. The button shows a dialog to visitors, shares from the map page when the
 * exercise has a server id, and otherwise uploads it in the background. showPreview and
 * onClickPreviewLayout work as a pair: the first decodes a photo into a fading overlay, and the
 * second hides the overlay and frees the bitmap.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.component.PagerSlidingTabStrip;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 运动结果页
 *
 */
public class ExerciseResultActivity extends FragmentActivity {

	private static final String TAG = "ExerciseResultActivity";
	/**
	 * The activity keeps a reference to itself so the anonymous AsyncTask can pass it to
	 * MCProgress and MCToast, because inside the task `this` is the task.
	 */
	private Activity context = this;
	private Exercise exercise;

	/**
	 * showPreview sets this bitmap, and onClickPreviewLayout recycles it when the overlay is
	 * hidden.
	 */
	private Bitmap previewBmp;

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private ResultPagerAdapter adapter;

	private UserMediator userMediator;
	private ExerciseMediator exerciseMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_result);

		// The mediators are looked up by string key, and the exercise mediator is registered as
		// "SportMediator". Both must be resolved before initView, which dereferences userMediator
		// and exercise.
		userMediator = (UserMediator) MediatorManager.getInstance(this).get("UserMediator");
		exerciseMediator = (ExerciseMediator) MediatorManager.getInstance(this).get("SportMediator");
		exercise = exerciseMediator.getExercise();

		initView();
	}

	private void initView() {
		Button nextBtn = (Button) findViewById(R.id.next);
		// Visitors always get the sync label whatever the id. A non-visitor sees share only when
		// the id is above 0. onClickNext follows the same order of checks.
		if (userMediator.isVisitor()) {
			nextBtn.setText("云同步");
		} else if (exercise.getId() > 0) {
			nextBtn.setText("分享");
		} else {
			nextBtn.setText("云同步");
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.result_tabs);
		pager = (ViewPager) findViewById(R.id.result_pager);
		adapter = new ResultPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		// This converts 4 dp to whole pixels; on a screen with density 2.0 the page margin is 8
		// px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		TextView dateTimeView = (TextView) findViewById(R.id.date_time);
		// createTime is passed to Date(long), so it is read as epoch milliseconds.
		dateTimeView.setText(TimeUtil.formatDateByMDHM(new Date(exercise.getCreateTime())));
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickNext(View v) {
		// A visitor is stopped here with a dialog, so a visitor never reaches either the share
		// branch or the upload branch.
		if (userMediator.isVisitor()) {
			MCDialog.Builder builder = new MCDialog.Builder(context);
			builder.setTitle(R.string.common_warm_tip);
			builder.setMessage("此功能需要注册为正式用户");
			builder.setCenterButton("知道了", null);
			builder.show();
			return;
		}

		if (exercise.getId() > 0) {// exerciseId大于0表示已同步到服务器
			int pageIndex = pager.getCurrentItem();
			MCLog.i(TAG, "pageIndex = " + pageIndex);
			// getItem(0) returns the map fragment the pager shows (kept by instantiateItem, also
			// the restored one after a recreation), so share acts on the displayed map.
			Fragment currFragment = adapter.getItem(pageIndex);
			MCLog.i(TAG, "currFragment = " + currFragment);
			// Only the map page can share; on the realtime or section page a click only writes a
			// log line.
			if (currFragment instanceof ResultMapFragment) {
				MCLog.i(TAG, "地图结果页");
				MobclickAgent.onEvent(this, "clickShare");
				((ResultMapFragment) currFragment).doShare();
			} else {
				MCLog.i(TAG, "非地图结果页");
			}
		} else {
			MobclickAgent.onEvent(this, "clickTongBu");
			// The upload runs off the UI thread. The progress indicator opens in onPreExecute and
			// always closes in onPostExecute, whether the upload succeeded or failed.
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected void onPreExecute() {
					MCProgress.show(R.string.common_uploading, context);
				}

				@Override
				protected Boolean doInBackground(Object... params) {
					try {
						exerciseMediator.uploadExercise(exercise);
						return true;
					} catch (MCException e) {
						e.printStackTrace();
						// publishProgress carries the error message to the UI thread, where
						// onProgressUpdate shows it as a toast. The task then returns false, so
						// onPostExecute only closes the progress indicator.
						publishProgress(e.getMessage());
					}
					return false;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					MCToast.show(values[0], context);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					MCProgress.dismiss();
					if (result) {
						MCToast.show(R.string.common_upload_success, context);
						// The run now has the server's id, so the button offers share as initView would.
						((Button) findViewById(R.id.next)).setText("分享");
					}
				}
			}.execute();
		}
	}

	public void onClickPreviewLayout(View v) {
		View previewLayout = findViewById(R.id.preview_layout);
		ImageView previewImg = (ImageView) findViewById(R.id.preview_img);
		// The method does nothing while the overlay is already hidden. The image is cleared before
		// recycle so the ImageView no longer holds the bitmap that is being freed.
		if (previewLayout.getVisibility() == View.VISIBLE) {
			previewLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			previewLayout.setVisibility(View.GONE);
			previewImg.setImageResource(0);
			if (previewBmp != null) {
				previewBmp.recycle();
			}
		}
	}

	public void showPreview(String photoPath) {
		// The bitmap is decoded on the calling thread, and it is shown with a fade-in animation
		// once it is ready.
		previewBmp = BitmapUtil.decodeSampledBitmap(photoPath);
		View previewLayout = findViewById(R.id.preview_layout);
		ImageView previewImg = (ImageView) findViewById(R.id.preview_img);
		previewImg.setImageBitmap(previewBmp);
		previewLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		previewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter creates all three page fragments up front and hands out those same instances
	 * from getItem. The titles array sets the page count.
	 */
	public class ResultPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "地图", "实时", "分段" };
		private ResultMapFragment mapFragment;
		private ResultRealtimeFragment realtimeFragment;
		private ResultSectionFragment sectionFragment;

		public ResultPagerAdapter(FragmentManager fm) {
			super(fm);
			mapFragment = new ResultMapFragment();
			realtimeFragment = new ResultRealtimeFragment();
			sectionFragment = new ResultSectionFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount returns 3, so the pager only asks for positions 0 through 2.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = mapFragment;
				break;
			case 1:
				fragment = realtimeFragment;
				break;
			case 2:
				fragment = sectionFragment;
				break;
			default:
				// With a count of 3 this fallback is never reached by the pager.
				fragment = new Fragment();
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentPagerAdapter superclass reuses a fragment the FragmentManager already
			// holds for this position, and it only calls getItem when none exists.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// After a recreation the pager shows the restored map fragment, which share acts on.
			if (position == 0) {
				mapFragment = (ResultMapFragment) fragment;
			}
			return fragment;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session is paired with onPause so that time on this screen is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
