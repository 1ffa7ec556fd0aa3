/*
 * Lets the user choose a sport mode (normal, timing or distance) and saves the choice, plus the
 * chosen target value, under the current user id in MCSharePreference. On each resume, refreshView
 * reads the stored mode back and marks the selected row. Tapping the normal row saves the mode and
 * closes the screen at once. Tapping the distance or timing row fills a bottom panel with a fresh
 * WheelView. Its adapter tags values above the user's last and best records, and the panel's
 * negative button saves the mode and value and then finishes. Tapping the white cover hides the
 * panel without saving anything.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.component.wheel.adapters.AbstractWheelAdapter;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class ExerciseModeActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "ExerciseModeActivity";

	/**
	 * Kept as an Activity so the animation loader, the analytics calls and the adapters can take
	 * it as their Context.
	 */
	private Activity context = this;
	
	private LinearLayout bottomDialogView;

	private TextView distanceDetailView;
	private TextView timingDetailView;
	/**
	 * Loaded once in initAnim and reused by every showDialog and dismissDialog call.
	 */
	private TranslateAnimation transIn, transOut;
	private AlphaAnimation alphaIn, alphaOut;
	private ImageView whiteCoverView;

	/**
	 * Rebuilt each time a picker opens; the confirm listener reads the saved value from here by
	 * the wheel's current index.
	 */
	private double[] distanceDataArr;
	private int[] durationDataArr;
	/**
	 * Index of the option exactly equal to distance or duration; if no option matches, it keeps
	 * its previous value, which starts at 0.
	 */
	private int currentDistanceItem;
	private int currentDurationItem;

	/**
	 * Read once when the activity is constructed; every preference read and write in this screen
	 * is keyed by it.
	 */
	private int userId = MainApplication.Instance().userId;
	
	
	//用户运动模式距离公里
	private double distance=0.5;
	//用户运动模式时间分钟
	private int duration=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_mode);
		
		initAnim();
		// initView must run before bindListener, because bindListener dereferences whiteCoverView
		// and bottomDialogView, which initView assigns.
		initView();
		bindListener();
	}
	
	private void initAnim(){
		transIn=(TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.trans_in_up);
		transOut=(TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.trans_out_down);
		alphaIn=(AlphaAnimation) AnimationUtils.loadAnimation(context,R.anim.fade_in);
		alphaOut=(AlphaAnimation) AnimationUtils.loadAnimation(context,R.anim.fade_out);
	}
	
	private void initView(){
		distanceDetailView=(TextView)findViewById(R.id.tv_distance_detail);
		timingDetailView=(TextView)findViewById(R.id.tv_timing_detail);
		bottomDialogView = (LinearLayout) findViewById(R.id.bottom_dialog);
		whiteCoverView = (ImageView) findViewById(R.id.white_cover);
	}
	
	private void bindListener(){
		findViewById(R.id.normal_layout).setOnClickListener(this);
		findViewById(R.id.distance_layout).setOnClickListener(this);
		findViewById(R.id.timing_layout).setOnClickListener(this);
		
		whiteCoverView.setOnClickListener(this);
		bottomDialogView.findViewById(R.id.positive).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the marks always reflect what is currently stored rather than
		// what was last tapped.
		refreshView();
		MobclickAgent.onPageStart(TAG); // 统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Only the stored mode's row shows a saved value; the other row falls back to the fixed
	 * "0.5公里" or "5分钟". A mode outside the three cases leaves the images and texts untouched. A
	 * stored value is shown exactly as saved, so "1.5" becomes "1.5公里".
	 */
	private void refreshView(){
		ImageView normalState = (ImageView) findViewById(R.id.normal_state);
		ImageView distanceState = (ImageView) findViewById(R.id.distance_state);
		ImageView timingState = (ImageView) findViewById(R.id.timing_state);
		// 1 普通模式, 2 计时模式, 3 距离模式
		int sportMode = MCSharePreference.getInt(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_NORMAL);
		switch (sportMode) {
		case Constant.SPORT_MODE_NORMAL:
			normalState.setImageResource(R.drawable.sport_mode_selected);
			distanceState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			timingState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			distanceDetailView.setText("0.5公里");
			timingDetailView.setText("5分钟");
			break;
		case Constant.SPORT_MODE_DURATION:
			normalState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			distanceState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			timingState.setImageResource(R.drawable.sport_mode_selected);
			// This local shadows the duration field; it is the saved string, not the int used to
			// preselect the wheel.
			String duration=MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DURATION_VALUE, "5" );
			distanceDetailView.setText("0.5公里");
			timingDetailView.setText(duration+"分钟");
			break;
		case Constant.SPORT_MODE_DISTANCE:
			normalState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			distanceState.setImageResource(R.drawable.sport_mode_selected);
			timingState.setImageResource(R.drawable.sel_exercise_mode_item_state);
			String distanceStr=MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DISTANCE_VALUE, "0.5" );
			distanceDetailView.setText(distanceStr+"公里");
			timingDetailView.setText("5分钟");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Normal mode needs no value, so it is saved and the screen closes without the panel. The
		// distance and timing rows only open a picker; nothing is saved until that picker's
		// confirm listener runs.
		switch (v.getId()) {
		case R.id.normal_layout: //普通模式
			MobclickAgent.onEvent(context, "clickPuTong");
			MCSharePreference.put(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_NORMAL);
			finish();
			break;
		case R.id.distance_layout://距离模式
			MobclickAgent.onEvent(context, "clickJuLi");
			pickDistance();
			break;
		case R.id.timing_layout://计时模式
			MobclickAgent.onEvent(context, "clickJiShi");
			pickDuration();
			break;
			
		case R.id.white_cover: //点击空白
			dismissDialog();
			// Nothing was saved, so this just re-applies the stored mode to the rows.
			refreshView();
			break;
		case R.id.positive://取消对话框
			dismissDialog();
			break;
			
		}
	}
	
	
	/**
	 * The cover is shown together with the panel so that a tap outside the panel reaches the
	 * white_cover handler.
	 */
	private void showDialog() {
		bottomDialogView.startAnimation(transIn);
		bottomDialogView.setVisibility(View.VISIBLE);
		whiteCoverView.startAnimation(alphaIn);
		whiteCoverView.setVisibility(View.VISIBLE);
	}

	private void dismissDialog() {
		bottomDialogView.startAnimation(transOut);
		bottomDialogView.setVisibility(View.GONE);
		whiteCoverView.startAnimation(alphaOut);
		whiteCoverView.setVisibility(View.GONE);
	}
	
	// 选择距离
	private void pickDistance() {
		// Records are stored as strings. The default "0" means no record, which makes the adapter
		// skip all tags, and a non-numeric stored string makes parseDouble throw
		// NumberFormatException.
		double lastDistance = Double.parseDouble(MCSharePreference.getString(userId, MCSharePreference.LAST_DISTANCE, "0") );
		double maxDistance = Double.parseDouble(MCSharePreference.getString(userId, MCSharePreference.MAX_DISTANCE, "0") );
		
		// 设置距离
		int len = 100;
		int i = 0;
		distanceDataArr = new double[len];
		// The array always has 100 slots. Slots the loop does not reach stay 0.0 and still count
		// as wheel items, because getItemsCount returns the array length. The exact == match on a
		// repeatedly summed double finds the preselected index only when the running sum hits the
		// distance value exactly.
		for (double value = Constant.MODE_DISTANCE_START; value <= Constant.MODE_DISTANCE_END; value += Constant.MODE_DISTANCE_STEP) {
			if(value==distance){
				currentDistanceItem = i;
			}
			distanceDataArr[i++] = value;
		}
		// 标题
		TextView titleTv = (TextView) bottomDialogView.findViewById(R.id.title);
		titleTv.setText("选择距离(公里)");

		// 滚轮一
		final WheelView wheelView = new WheelView(this);

		// A new wheel is built on every open, and removeAllViews drops any wheel left in
		// msg_layout from an earlier pick.
		wheelView.setViewAdapter(new DistanceWheelAdapter(context, distanceDataArr, lastDistance, maxDistance));
		wheelView.setCurrentItem(currentDistanceItem);
		LinearLayout content = (LinearLayout) bottomDialogView.findViewById(R.id.msg_layout);
		content.removeAllViews();
		content.addView(wheelView);

		View btnRight = bottomDialogView.findViewById(R.id.negative);
		// The listener is replaced on every open, so the shared confirm button always applies to
		// the picker opened most recently.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is stored via String.valueOf, so 1.5 is saved as "1.5", which
				// refreshView and the record comparison later read back. The distance field starts
				// at 0.5 and changes only here, just before finish, so a new screen always tries
				// to preselect 0.5.
				distance=distanceDataArr[wheelView.getCurrentItem()];
				MCSharePreference.put(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_DISTANCE);
				MCSharePreference.put(userId, MCSharePreference.SPORT_MODE_DISTANCE_VALUE, String.valueOf(distance));
				dismissDialog();
				refreshView();
				finish();
			}
		});

		// 阴影和滚轮显示
		showDialog();
	}
	
	/** 选择计时 */
	private void pickDuration() {
		// Same string storage as the distance records, but parsed with parseInt, so a stored value
		// with a decimal point would throw NumberFormatException.
		int lastDuration = Integer.parseInt(MCSharePreference.getString(userId, MCSharePreference.LAST_DURATION, "0") );
		int maxDuration = Integer.parseInt(MCSharePreference.getString(userId, MCSharePreference.MAX_DURATION, "0") );
		
		MCLog.d(TAG, "lastDuration = " + lastDuration + ", maxDuration = " + maxDuration);

		// 设置时间
		int len = 60;
		int i = 0;
		durationDataArr = new int[len];
		// Fills at most 60 slots, with integer steps, so the == match is exact. Unreached slots
		// stay 0, and any value past the 60th slot would overflow the array.
		for (int value = Constant.MODE_TIMING_START; value <= Constant.MODE_TIMING_END; value += Constant.MODE_TIMING_STEP) {
			if(value==duration){
				currentDurationItem=i;
			}
			durationDataArr[i++] = value;
		}
		// 标题
		TextView titleTv = (TextView) bottomDialogView.findViewById(R.id.title);
		titleTv.setText("选择时间(分钟)");

		// 滚轮一
		final WheelView wheelView = new WheelView(this);
		wheelView.setViewAdapter(new DurationWheelAdapter(context, durationDataArr, lastDuration, maxDuration));
		wheelView.setCurrentItem(currentDurationItem);
		LinearLayout msgLayout = (LinearLayout) bottomDialogView.findViewById(R.id.msg_layout);
		msgLayout.removeAllViews();
		msgLayout.addView(wheelView);

		View btnRight = bottomDialogView.findViewById(R.id.negative);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved as a string, so 10 is saved as "10"; refreshView shows it as "10分钟".
				duration=durationDataArr[wheelView.getCurrentItem()];
				MCSharePreference.put(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_DURATION);
				MCSharePreference.put(userId, MCSharePreference.SPORT_MODE_DURATION_VALUE, String.valueOf(duration));
				dismissDialog();
				refreshView();
				finish();
			}
		});
		// 阴影和滚轮显示
		showDialog();
	}

	
	/**
	 * Wheel items are kilometres, while lastValue and maxValue are compared against item × 1000,
	 * so the records are treated as metres.
	 */
	class DistanceWheelAdapter extends AbstractWheelAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private double[] items;
		private double lastValue;
		private double maxValue;

		public DistanceWheelAdapter(Context context, double[] items, double lastValue, double maxValue) {
			this.context = context;
			this.items = items;
			this.lastValue = lastValue;
			this.maxValue = maxValue;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reused views carry their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exercise_mode_wheel_item, null);
				viewHolder = new ViewHolder();
				viewHolder.leftTagView = (TextView) convertView.findViewById(R.id.left_tag);
				viewHolder.centerView = (TextView) convertView.findViewById(R.id.center_text);
				viewHolder.rightTagView = (TextView) convertView.findViewById(R.id.right_tag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still show a tag from the item it displayed before, so both tags
			// are cleared before they are re-evaluated.
			viewHolder.leftTagView.setText("");// 左边要置空
			viewHolder.rightTagView.setText("");// 右边要置空
			if (lastValue != 0) {// 初次没有纪录,不需要显示
				// Example: with lastValue 1500, item 2.0 gives 2000 > 1500, so it gets the
				// break-last tag.
				if ((items[index] * 1000) > lastValue) {// 高于上次纪录
					viewHolder.leftTagView.setText(R.string.sport_break_last);
				}
				// This runs after the last-record check and overwrites it, so the max tag wins
				// when both apply. With lastValue nonzero but maxValue 0, every positive item gets
				// the max tag.
				if ((items[index] * 1000) > maxValue) {// 高于最大纪录
					viewHolder.leftTagView.setText(R.string.sport_break_max);
				}
			}
			viewHolder.centerView.setText(Utils.formatDecimal1(items[index]));// 中间呈现内容
			return convertView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Returns the bare row layout without setting any text.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exercise_mode_wheel_item, null);
			}
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		class ViewHolder {
			TextView leftTagView;
			TextView centerView;
			TextView rightTagView;
		}
	}

	/**
	 * Same row logic as DistanceWheelAdapter, but items are minutes compared against item × 60, so
	 * the records are treated as seconds.
	 */
	class DurationWheelAdapter extends AbstractWheelAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private int[] items;
		private int lastValue;
		private int maxValue;

		public DurationWheelAdapter(Context context, int[] items, int lastValue, int maxValue) {
			this.context = context;
			this.items = items;
			this.lastValue = lastValue;
			this.maxValue = maxValue;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exercise_mode_wheel_item, null);
				viewHolder = new ViewHolder();
				viewHolder.leftTagView = (TextView) convertView.findViewById(R.id.left_tag);
				viewHolder.centerView = (TextView) convertView.findViewById(R.id.center_text);
				viewHolder.rightTagView = (TextView) convertView.findViewById(R.id.right_tag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.leftTagView.setText("");// 左边要置空
			viewHolder.rightTagView.setText("");// 右边要置空
			if (lastValue != 0) {// 初次没有纪录,不需要显示
				// Example: with lastValue 480, item 10 gives 600 > 480, so it gets the break-last
				// tag; if maxValue is 500, the max tag replaces it.
				if ((items[index] * 60) > lastValue) {// 高于上次纪录
					viewHolder.leftTagView.setText(R.string.sport_break_last);
				}
				if ((items[index] * 60) > maxValue) {// 高于最大纪录
					viewHolder.leftTagView.setText(R.string.sport_break_max);
				}
			}
			// Shown as the plain integer, with no unit; the dialog title carries the unit.
			viewHolder.centerView.setText(String.valueOf(items[index]));// 中间呈现内容
			return convertView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exercise_mode_wheel_item, null);
			}
			return convertView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		class ViewHolder {
			TextView leftTagView;
			TextView centerView;
			TextView rightTagView;
		}
	}
	
}
