/*
 * Shows the signed-in user's past runs from the local database, newest month first, in a list
 * whose rows swipe left to reveal a back view. A cursor of year, month, the month's row count
 * (monthConts) and the rows already shown from that month (showMonthTag) is shared by
 * getExercisesInfo, which fills exercises with the next page, and updateYearMonth, which then
 * moves the cursor. These two are always called in that order, and the page is handed to the
 * adapter between them. Reaching the list's end loads the next page until the user's creation
 * month is passed. Deleting a row and the menu's sync both rebuild the list afterwards.
 */
package com.belrevex.lepaoplus.module.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCProgressBar;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.exception.MCNetworkException;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.component.swipeListView.BaseSwipeListViewListener;
import com.belrevex.lepaoplus.module.component.swipeListView.SwipeListView;
import com.belrevex.lepaoplus.module.exercise.ExerciseResultActivity;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.DensityUtil;
import com.belrevex.lepaoplus.util.DimenUtil;
import com.belrevex.lepaoplus.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 历史页面
 *
 */
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
		HistoryAdapter.HistoryAdapterCallback {
	/**
	 * Used both as the log tag and as the analytics page name.
	 */
	public static final String TAG = HistoryFragment.class.getSimpleName();

	private ExerciseMediator exerciseMediator;
	/**
	 * The host activity saved in onAttach, used for toasts, progress dialogs and the adapter.
	 */
	private Activity context;
	private HistoryAdapter mAdapter;
	/** 当前渲染数据的时间 */
	private int month, monthConts, year;
	/** 用于增量展示数据做个标记 */
	private int showMonthTag;
	/**
	 * The last page read by getExercisesInfo; onStart fills it on a worker thread and reads it on
	 * the UI thread.
	 */
	private ArrayList<Exercise> exercises;
	private MCProgressBar progressBar;
	/** 是否正在同步 */
	private boolean syncing = false;

	/** 用户创建时间 年，月 */
	private int createYear, createMonth;
	private SwipeListView swipeListView;

	/** 是否还有更多数据 */
	private boolean hasMore = true;


	/**
	 * The host must be a HomeActivity, or the cast throws ClassCastException.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		((HomeActivity) activity).onSectionAttached(1);
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		UserMediator userMediator = (UserMediator) MediatorManager.getInstance(getActivity()).get(MediatorManager.USER_MEDIATOR);
		long createTime = userMediator.getUser().getCreateTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(createTime);
		createYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to match the 1 to 12 month used by the
		// cursor in initYearMonth.
		createMonth = calendar.get(Calendar.MONTH) + 1;


		exerciseMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get(MediatorManager.SPORT_MEDIATOR);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_history, container,
				false);
		progressBar = (MCProgressBar) root.findViewById(R.id.progressbar);

		swipeListView = (SwipeListView)root.findViewById(R.id.swipe_list_view);
		swipeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		swipeListView.setSwipeActionRight(SwipeListView.SWIPE_ACTION_NONE);
		// Screen width minus 100 dp in pixels, e.g. 1080 − 300 = 780 on a 1080 px wide screen at
		// density 3.
		swipeListView.setOffsetLeft(DimenUtil.getScreenWidth() - DensityUtil.dip2px(context,100.0F));
		swipeListView.setOffsetRight(0.0F);
		swipeListView.setAnimationTime(200L);
		swipeListView.setSwipeOpenOnLongPress(true);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

				// Row 0 is never opened; other rows hand their run to the mediator and start the
				// result screen with it.
				if (position != 0){
					Exercise exercise = mAdapter.getItems().get(position).exercise;
					exerciseMediator.setExercise(exercise);

					Intent intent = new Intent(getActivity(), ExerciseResultActivity.class);
					intent.putExtra("exercise", exercise);
					startActivity(intent);
				}

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}


		});
		swipeListView.setOnScrollListener(this);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter and a reset cursor on each start, so coming back to the fragment reloads
		// from the current month.
		mAdapter = new HistoryAdapter(this, context, this);
		swipeListView.setAdapter(mAdapter);
		initYearMonth();
		// Created on the UI thread, so the posted Runnable touches the adapter and dialog on that
		// thread while the database read runs on the new thread.
		final Handler handler = new Handler();
		MCProgress.show("数据加载中，请稍后...", context);
		new Thread() {
			@Override
			public void run() {
				getExercisesInfo();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.addExercises(exercises, year, month, monthConts);
						MCProgress.dismiss();
						updateYearMonth();
					}
				});
			}
		}.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Setting this fragment as scroll listener takes the event away from the swipe list, so it
		// is passed on to the listener held by its touch listener.
		swipeListView.getTouchListener().getmOnScrollListener().onScrollStateChanged(view,scrollState);
	}

	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Once hasMore is false, neither further loading nor the forwarded onScroll happens.
		if (hasMore) {
			// 当可见数目大于0，滚动到底部
			if (totalItemCount > 0
					&& (firstVisibleItem + visibleItemCount) >= totalItemCount) {
				getExercises();
			}
			swipeListView.getTouchListener().getmOnScrollListener().onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
		}
	}

	/** * 加载更多数据 */
	private void getExercises() {
		// Runs on the UI thread that delivers onScroll.
		MCLog.i(TAG, "getExercises");
		getExercisesInfo();
		MCLog.i(TAG, exercises.toString());
		mAdapter.addExercises(exercises, year, month, monthConts);
		updateYearMonth();
	}

	/** * 修改月份 */
	private void updateYearMonth() {
		// While rows of the current month remain unread the cursor stays put; otherwise it resets
		// the page counters and steps back one month.
		if (showMonthTag < monthConts) {
			hasMore = true;
		} else {
			showMonthTag = 0;
			monthConts = 0;
			// Stops once both year and month are at or below the creation year and month.
			if (year <= createYear && month <= createMonth) {
				hasMore = false;
			} else {
				month--;
				// Month 1 steps back to month 12 of the previous year.
				if (month == 0) {
					month = 12;
					year -= 1;
				}
				hasMore = true;
			}
		}
	}

	/** * 初始化数据 * */
	private void initYearMonth() {
		Calendar instance = Calendar.getInstance();
		year = instance.get(Calendar.YEAR);
		month = instance.get(Calendar.MONTH) + 1;
		// Both counters at 0 make the next getExercisesInfo count the month's rows again.
		showMonthTag = 0;
		monthConts = 0;
	}

	/** * 获取数据 */
	private void getExercisesInfo() {
		long start = System.currentTimeMillis();
		//monthConts：本地Db总条数; 没有数据的月份跳过,一直往前找到用户创建的月份
		while (monthConts == 0) {
			// Empty months are skipped through updateYearMonth; the loop ends when a month has
			// rows or hasMore turns false, leaving monthConts at 0 for the last month.
			monthConts = exerciseMediator.getLocalPersonalSportsCont(MainApplication.Instance().userId, year, month);
			if (monthConts == 0) {
				updateYearMonth();
				if (!hasMore) {
					break;
				}
			}
		}
		long qs = System.currentTimeMillis();
		//monthConts：Db总条数  15：请求条数
		if (monthConts >= 15 && showMonthTag < monthConts) {
			// Months with 15 or more rows are read in pages of 15 starting at showMonthTag; with
			// 40 rows the calls pass 0 and 15, then 15 and 30, then 30 and 45.
			exercises = exerciseMediator.getLocalPersonalSports(MainApplication.Instance().userId, year, month, showMonthTag, showMonthTag + 15);
		} else {
			// Fewer than 15 rows are read in one call from 0 to monthConts.
			showMonthTag = 0;
			exercises = exerciseMediator.getLocalPersonalSports(MainApplication.Instance().userId, year, month, showMonthTag, monthConts);
		}
		long qe = System.currentTimeMillis();
		MCLog.i(TAG, "请求数据耗时:" + (qs - start));
		MCLog.i(TAG, "请求数据耗时:" + (qe - qs));
		// Counts what was actually returned; with 40 rows, a last page of 10 brings it to 40, and
		// updateYearMonth then moves to the previous month.
		showMonthTag += exercises.size();
		MCLog.i("TAG", "showMonthTag : " + showMonthTag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same rule as onClickFrontView, but checks the row id instead of the position.
		if (id != 0) {
			Exercise exercise = mAdapter.getItems().get(position).exercise;
			exerciseMediator.setExercise(exercise);

			Intent intent = new Intent(getActivity(), ExerciseResultActivity.class);
			intent.putExtra("exercise", exercise);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(
			AdapterView<?> parent, View view, final int position, long id) {
		MCLog.i(TAG, "position = " + position);
		MCDialog.Builder builder = new MCDialog.Builder(getActivity());
		builder.setTitle(R.string.common_warm_tip);
		builder.setMessage("是否删除该数据？");
		builder.setLeftButton(R.string.common_cancel, null);
		builder.setRightButton(R.string.common_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDelete(position);
					}
				});
		builder.show();
		// Returning true consumes the long press.
		return true;
	}
	/**
	 * 删除指定位置的数据
	 * @param position
	 */
	@Override
	public void onDelete(final int position) {

		// Deletion needs the network; without it only a toast is shown.
		if (!NetUtil.isNetworkAvailable(context)) {
			Toast.makeText(getActivity(),
					R.string.common_network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}

		new AsyncTask<Object, Object, Boolean>() {
			protected void onPreExecute() {
				MCProgress.show(R.string.common_deleting, context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// The position is read off the adapter when the task runs, not when the dialog was
				// confirmed.
				Exercise exercise = mAdapter.getItems().get(position).exercise;
				return exerciseMediator.deleteExercise(exercise
						.getId());
			}

			protected void onPostExecute(Boolean result) {
				MCProgress.dismiss();
				// Only a successful delete rebuilds the list.
				if (result) {
					reloadExercises();
					Toast.makeText(getActivity(),
							R.string.common_delete_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(),
							R.string.common_delete_fail, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	/**
	 * After a delete or a sync, the list is rebuilt from the phone's runs of the current month
	 * instead of changing single rows. If more rows remain, one more page is loaded.
	 */
	private void reloadExercises() {
		// Runs on the UI thread, reading the database there as well.
		mAdapter = new HistoryAdapter(HistoryFragment.this, context, HistoryFragment.this);
		swipeListView.setAdapter(mAdapter);
		initYearMonth();
		getExercisesInfo();
		mAdapter.addExercises(exercises, year, month, monthConts);
		updateYearMonth();
		if (hasMore) {
			getExercises();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause for analytics page timing.
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflated through the activity's inflater, not the one passed in.
		getActivity().getMenuInflater().inflate(R.menu.history, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean isSyncing() {
		// Lets other code see whether a sync task is running.
		return syncing;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item starts the sync; while one runs, further selections are swallowed.
		if (syncing) {
			return true;
		}

		// A userId of 0 or less counts as not logged in.
		if (MainApplication.Instance().userId <= 0) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (!NetUtil.isNetworkAvailable(MainApplication.Instance())) {
			Toast.makeText(context, "请检测你的网络", Toast.LENGTH_SHORT).show();
			return true;
		}

		/*
		 * 开启同步
		 */
		progressBar.setVisibility(View.VISIBLE);
		// Set before the task starts and cleared only in onPostExecute, so two syncs never
		// overlap.
		syncing = true;
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// False once an upload or the download fails; the user is then told so.
				boolean synced = true;
				// Reads the adapter's rows from the background thread.
				List<HistoryAdapter.Item> items = mAdapter.getItems();
				if (items != null && items.size() > 0) {
					progressBar.setTextType("上传 数据");
					progressBar.setMax(items.size());
					int progress = 0;

					for (HistoryAdapter.Item item : items) {
						progress += 1;
						// Only type 0 rows that are not yet synced are uploaded. A failed upload
						// is logged, fails the sync and the loop goes on with the next row.
						if (item.type == HistoryAdapter.TYPE_ITEM
								&& !item.exercise.isSynced()) {
							try {
								exerciseMediator.uploadExercise(item.exercise);
							} catch (MCException e) {
								e.printStackTrace();
								synced = false;
							}
							// Each attempted upload asks the UI thread to redraw the list so
							// changed sync states show.
							publishProgress((Object) null);
						}
						progressBar.setProgress(progress);
					}
				}

				int progress = 0;
				// Starts at 1 so at least page 0 is requested; each response then replaces
				// pageCount, e.g. 3 gives requests for pages 0, 1 and 2.
				int pageCount = 1;
				long serviceCurrentTime = 0;
				long lastSyncTime = MCSharePreference.getLong(
						MCSharePreference.LAST_SYNC_TIME, 0);
				try {
					// Pages are requested from 0 upwards with the time of the last successful
					// sync.
					while (progress < pageCount) {
						String loadExerciseMessage = exerciseMediator
								.getLoadExercisMessage(lastSyncTime, progress);
						// A response of two characters or fewer holds no page: the download stops
						// there as failed.
						if (loadExerciseMessage != null
								&& !"".equals(loadExerciseMessage)
								&& loadExerciseMessage.length() > 2) {
							JSONObject root = new JSONObject(
									loadExerciseMessage);
							// The progress bar's maximum is set from the first page only.
							pageCount = root.getInt("pageCount");
							if (progress == 0) {
								progressBar.setTextType("下载数据");
								progressBar.setMax(pageCount);
							}
							serviceCurrentTime = root.getLong("currentTime");
							String exercisesStr = root.getString("exercises");
							ArrayList<Exercise> list = JsonUtil.toList(
									exercisesStr, Exercise.class);
							exerciseMediator.saveIfNotExist(list);
							progressBar.setProgress(progress);
						} else {
							throw new MCNetworkException();
						}
						progress += 1;
					}
					// Saved only after every page succeeded, so a failed download asks again from
					// the older time next sync.
					MCSharePreference.put(MCSharePreference.LAST_SYNC_TIME,
							serviceCurrentTime);
				} catch (Exception e) {
					e.printStackTrace();
					synced = false;
				}
				/** * 上传本地图片 */
				exerciseMediator.uploadLocalPhoto();
				// The photo upload runs whether or not the sync failed and does not change the
				// result.
				return synced;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// Called for each publishProgress from the upload loop.
				mAdapter.notifyDataSetInvalidated();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Cleared before the reload so a new sync can start once the list is rebuilt.
				syncing = false;
				// Runs saved before a failure are shown too.
				reloadExercises();
				Toast.makeText(getActivity(), result ? R.string.common_sync_success
						: R.string.common_sync_fail, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
			}
			
		}.execute();
		// Returns right away while the sync task keeps running.
		return super.onOptionsItemSelected(item);
	}
}
