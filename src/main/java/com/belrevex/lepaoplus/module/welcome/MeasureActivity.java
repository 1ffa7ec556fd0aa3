/*
 * Runs a step-by-step body measurement wizard. The user taps a female or male figure, then sets
 * weight and height on scroll rulers, a birthday on three wheels and an activity habit. The wizard
 * then shows a BMI result and saves the data through UserMediator. The currPage field drives
 * performNext and performPrev, and each goto and backto method fades page containers in or out,
 * rewrites the bubble on the chosen figure and slides that figure with moveView. The measurement
 * fields are shared by every page and are filled by scroll, wheel and touch callbacks. onCreate
 * must read the intent flags before building views, because the action bar setup depends on them.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.component.wheel.OnWheelChangedListener;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.component.wheel.adapters.NumericWheelAdapter;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.DensityUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 基本信息
 */
public class MeasureActivity extends ActionBarActivity implements
		View.OnClickListener, View.OnTouchListener, MagicHorizontalScrollViewListener,
		MagicVerticalScrollViewListener {
	/**
	 * Log tag, also passed as the page name to the analytics agent in onResume and onPause.
	 */
	private static final String TAG = "MeasureActivity";
	/**
	 * Launch origin codes, matched against the flags of the starting intent rather than against an
	 * extra. complete() uses them to decide where to go after saving, and there FROM_ADD_INFO
	 * behaves like FROM_REGISTER.
	 */
	public static final int FROM_REGISTER = 1;
	public static final int FROM_SETTING = 2;
	public static final int FROM_ADD_INFO = 3;
	/**
	 * The activity itself, kept so anonymous callbacks such as the AsyncTask and the animation
	 * listeners can reach it for dialogs, toasts, intents and density conversion.
	 */
	private Activity context = this;
	// 计算页面之间切换的动画效果
	private AlphaAnimation fadeIn;
	/**
	 * Each alpha animation is a single shared instance that is started on several views within the
	 * same transition, so all those views fade in step.
	 */
	private AlphaAnimation fadeOut;
	/**
	 * Launch origin read from the intent flags in initData; it holds one of the FROM_ constants
	 * when the caller used them.
	 */
	private int from;
	/**
	 * Looked up once in onCreate; it supplies the stored user, the visitor check and the save
	 * calls used by complete().
	 */
	private UserMediator userMediator;

	/**
	 * Replaces the per-sex defaults with the stored user's weight, height, birthday and age, but
	 * only for a signed-in user; a visitor keeps the defaults.
	 */
	private void initUserMeasure() {
		if (!userMediator.isVisitor()) {
			User user = userMediator.getUser();
			// A value the user has not stored yet (0) keeps the default.
			if (user.getWeight() != 0)
				this.weight = user.getWeight();
			if (user.getHeight() != 0)
				this.height = user.getHeight();
			if (user.getBirthday() != 0) {
			this.birthday = user.getBirthday();
			// Age in whole 365-day years, truncated: 10,000 days elapsed gives 10000 / 365 = 27.4,
			// so 27. Leap days are not counted, so near a birthday the age can step up early, by
			// about one day for every four years lived.
			this.age = (int) ((System.currentTimeMillis() - user.getBirthday()) / (1000L * 60 * 60 * 24 * 365));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);
		// Must be fetched before any page runs, because initUserMeasure and complete() both use
		// it.
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		// Order matters: initData sets from, which initActionBar inside initView reads, and the
		// fade animations must exist before any page transition uses them.
		initData();
		initAnim();
		initView();
	}

	/*
	 * 初始化传递进来的参数，判断从哪个界面进入
	 */
	private void initData() {
		// The launcher puts a FROM_ code in the intent flags. Any other value leaves the action
		// bar title unset and makes complete() only dismiss its dialog after a successful save.
		from = MeasureActivity.this.getIntent().getFlags();
	}

	/*
	 * 初始化计算值的动画效果
	 */
	private void initAnim() {
		// The cast requires the fade_in and fade_out resources to have an alpha animation as their
		// root.
		fadeIn = (AlphaAnimation) AnimationUtils.loadAnimation(this,
				R.anim.fade_in);
		fadeOut = (AlphaAnimation) AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		initActionBar();
		// 初始化界面中各个控件的视图
		// 选择性别
		this.sexContainer = (AbsoluteLayout) findViewById(R.id.sex_container);
		this.femaleContainer = (RelativeLayout) findViewById(R.id.female_container);
		this.maleContainer = (RelativeLayout) findViewById(R.id.male_container);
		this.femaleBodyButton = (Button) this.findViewById(R.id.female_body);
		this.maleBodyButton = (Button) this.findViewById(R.id.male_body);
		// Touch listeners are used rather than click listeners so the handlers can show a pressed
		// image on ACTION_DOWN and make the selection on ACTION_UP.
		this.femaleBodyButton.setOnTouchListener(this);
		this.maleBodyButton.setOnTouchListener(this);
		this.sexSymbolBubbleFemale = (RelativeLayout) findViewById(R.id.sex_symbol_bubble_female);
		this.sexSymbolBubbleMale = (RelativeLayout) findViewById(R.id.sex_symbol_bubble_male);
		this.tvBubbleFemale = (RelativeLayout) findViewById(R.id.text_bubble_female);
		this.tvBubbleMale = (RelativeLayout) findViewById(R.id.text_bubble_male);
		this.tvValueFemale = (TextView) findViewById(R.id.text_value_female);
		this.tvUnitFemale = (TextView) findViewById(R.id.text_unit_female);
		this.tvValueMale = (TextView) findViewById(R.id.text_value_male);
		this.tvUnitMale = (TextView) findViewById(R.id.text_unit_male);

		// 计算体重
		this.weightContainer = (RelativeLayout) this
				.findViewById(R.id.weight_container);
		this.weightScrollView = (MagicHorizontalScrollView) this
				.findViewById(R.id.weight_scrollview);
		// Scroll changes come back through the horizontal onScrollChanged, which turns the offset
		// into a weight.
		this.weightScrollView.setScrollViewListener(this);

		// 计算身高
		this.heightContainer = (RelativeLayout) this
				.findViewById(R.id.height_container);
		this.heightScrollView = (MagicVerticalScrollView) this
				.findViewById(R.id.height_scrollview);
		// Feeds the vertical onScrollChanged, which turns the offset into a height.
		this.heightScrollView.setScrollViewListener(this);

		// 计算生日
		this.birthdayContainer = (RelativeLayout) this
				.findViewById(R.id.birthday_container);
		// The wheels get their adapters and listeners only in initBirthday, when the birthday page
		// is opened.
		this.yearView = (WheelView) findViewById(R.id.year);
		this.monthView = (WheelView) findViewById(R.id.month);
		this.dayView = (WheelView) findViewById(R.id.day);

		// 计算习惯
		this.habitBubbleText = getResources().getStringArray(
				R.array.habit_bubble_text);
		// Both habit arrays are indexed by HABIT_0 to HABIT_2, so each needs at least three
		// entries.
		this.habitDescText = getResources()
				.getStringArray(R.array.habit_desc_text);
		this.habitContainer = (RelativeLayout) this
				.findViewById(R.id.habit_container);
		this.habit0 = (ImageView) this.findViewById(R.id.habit0);
		this.habit1 = (ImageView) this.findViewById(R.id.habit1);
		this.habit2 = (ImageView) this.findViewById(R.id.habit2);
		this.habit0.setOnClickListener(this);
		this.habit1.setOnClickListener(this);
		this.habit2.setOnClickListener(this);
		this.tvHabitDesc = (TextView) this.findViewById(R.id.habit_desc);

		// 计算BMI
		this.bodyShapeText = getResources().getStringArray(
				R.array.body_shape_text);
		// bodyShapeText is indexed by BODY_SHAPE_0 to BODY_SHAPE_5, so it needs six entries.
		this.bmiContainer = (RelativeLayout) this
				.findViewById(R.id.bmi_container);
		this.tvBMIValue = (TextView) this.findViewById(R.id.tv_bmi_value);
		this.tvBMIShape = (TextView) this.findViewById(R.id.tv_bmi_shape_text);
		this.bodyShape0 = (ImageView) this.findViewById(R.id.body_shape_0);
		this.bodyShape1 = (ImageView) this.findViewById(R.id.body_shape_1);
		this.bodyShape2 = (ImageView) this.findViewById(R.id.body_shape_2);
		this.bodyShape3 = (ImageView) this.findViewById(R.id.body_shape_3);
		this.bodyShape4 = (ImageView) this.findViewById(R.id.body_shape_4);
		this.bodyShape5 = (ImageView) this.findViewById(R.id.body_shape_5);
		this.bodyShapePointer = (ImageView) this
				.findViewById(R.id.body_shape_pointer);

		// 计算运动目标
		this.stepContainer = (RelativeLayout) this
				.findViewById(R.id.calorie_container);
		this.stepBubbleContainer = (RelativeLayout) this
				.findViewById(R.id.calorie_bubble_container);
		this.stepBubbleValue = (TextView) this
				.findViewById(R.id.calorie_bubble_value);
		this.stepRect = (TextView) this.findViewById(R.id.calorie_rect);
		// The rect's bounds come from its layout params, not from a measured layout, so they are
		// parent-relative values usable before the first layout pass. The layout height must be a
		// fixed size for rectTotalHeight to be a real length.
		RelativeLayout.LayoutParams rectlayoutParams = (RelativeLayout.LayoutParams) this.stepRect
				.getLayoutParams();
		yRectViewTop = rectlayoutParams.topMargin;
		yRectViewBottom = yRectViewTop + rectlayoutParams.height;
		rectTotalHeight = rectlayoutParams.height;
		// Seven scale labels, one for each column of a Constant.STEP_SCALE row; every row must
		// have at least seven columns.
		this.stepScaleViews = new TextView[7];
		this.stepScaleViews[0] = (TextView) this
				.findViewById(R.id.calorie_scale_0);
		this.stepScaleViews[1] = (TextView) this
				.findViewById(R.id.calorie_scale_1);
		this.stepScaleViews[2] = (TextView) this
				.findViewById(R.id.calorie_scale_2);
		this.stepScaleViews[3] = (TextView) this
				.findViewById(R.id.calorie_scale_3);
		this.stepScaleViews[4] = (TextView) this
				.findViewById(R.id.calorie_scale_4);
		this.stepScaleViews[5] = (TextView) this
				.findViewById(R.id.calorie_scale_5);
		this.stepScaleViews[6] = (TextView) this
				.findViewById(R.id.calorie_scale_6);
		// The labels start from the goalScale row, which is goalScaleDefault until an age is
		// known.
		for (int i = 0; i < 7; i++) {
			this.stepScaleViews[i]
					.setText(String.valueOf(Constant.STEP_SCALE[goalScale][i]));
		}
		// Column 3, the middle of the seven, is the starting goal shown in the bubble.
		this.stepBubbleValue.setText(String
				.valueOf(Constant.STEP_SCALE[goalScale][3]));
		this.stepCover = (ImageView) this.findViewById(R.id.calorie_cover);
		this.stepPointer = (ImageView) this.findViewById(R.id.calorie_pointer);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.stepPointer
				.getLayoutParams();
		// Kept so the pointer can be put back to its layout position after it has been moved.
		stepPointerDefaultTopmargin = layoutParams.topMargin;
		this.stepRecommend = (ImageView) this
				.findViewById(R.id.calorie_recommend);
		this.stepRecommend.setOnClickListener(this);
		this.stepScaleContainer = (RelativeLayout) this
				.findViewById(R.id.calorie_scale_container);
		// Dragging on the scale container updates the goal through performTouchCalorieScale.
		this.stepScaleContainer.setOnTouchListener(this);

		// 按钮容器
		this.btnContainer = (RelativeLayout) this
				.findViewById(R.id.btn_container);
		this.prevButton = (Button) this.findViewById(R.id.btn_prev);
		this.nextButton = (Button) this.findViewById(R.id.btn_next);
		this.prevButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
	}

	/**
	 * 初始化自定义topbar相关
	 */
	private void initTopbar() {
		ImageButton backButton = (ImageButton) this.findViewById(R.id.back);
		Button textButton = (Button) this.findViewById(R.id.text_btn);
		switch (from) {
		case FROM_REGISTER:// 跳转至此界面的标识为：从注册界面跳转至此
			backButton.setVisibility(View.INVISIBLE);
			textButton.setVisibility(View.INVISIBLE);
			break;
		case FROM_SETTING:// 跳转至此界面的标识为：从设置界面跳转至此
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			textButton.setVisibility(View.INVISIBLE);
			break;
		}
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.title_sex_with_space);
		backButton.setOnClickListener(this);
		textButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// Only FROM_REGISTER and FROM_SETTING set a title. The settings origin also shows the up
		// arrow, which onOptionsItemSelected handles by finishing.
		ActionBar actionBar = getSupportActionBar();
		switch (from) {
		case FROM_REGISTER:
			actionBar.setTitle(R.string.title_sex_with_space);
			break;
		case FROM_SETTING:
			actionBar.setTitle(R.string.title_sex_with_space);
			actionBar.setDisplayHomeAsUpEnabled(true);
			break;
		}
	}

	/**
	 * Sets the title on the action bar and also on the custom title view when one was found;
	 * titleView stays null unless something assigned it.
	 */
	private void setCurrTitle(int resid) {
		if (this.titleView != null) {
			this.titleView.setText(resid);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(resid);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every view consumes the whole gesture, so the later MOVE and UP
		// events of a press also arrive here.
		switch (v.getId()) {
		case R.id.male_body:
			this.performTouchMaleBody(event);
			break;
		case R.id.female_body:
			this.performTouchFemaleBody(event);
			break;
		case R.id.calorie_scale_container:
			this.performTouchCalorieScale(event);
			break;
		}
		return true;
	}

	/**
	 * ACTION_DOWN only swaps in the pressed images. ACTION_UP restores them and commits the female
	 * choice, so the page changes on release.
	 */
	private void performTouchFemaleBody(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			femaleBodyButton
					.setBackgroundResource(R.drawable.settings_female_pressed);
			sexSymbolBubbleFemale
					.setBackgroundResource(R.drawable.settings_bubble_f_pressed);
			break;
		case MotionEvent.ACTION_UP:
			femaleBodyButton
					.setBackgroundResource(R.drawable.settings_female_default);
			sexSymbolBubbleFemale
					.setBackgroundResource(R.drawable.settings_bubble_f_default);
			/*
			 * 处理选择完性别之后的动画过程
			 */
			sex = FEMALE;
			// Age is reset to DEFAULT_AGE while birthday keeps its current value; for a signed-in
			// user, initUserMeasure may then replace both.
			age = DEFAULT_AGE;
			weight = DEFAULT_WEIGHT_FEMALE;
			height = DEFAULT_HEIGHT_FEMALE;
			gotoPageWeight();
			break;
		}
	}

	/**
	 * Mirror of performTouchFemaleBody, using the male images and defaults.
	 */
	private void performTouchMaleBody(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			maleBodyButton.setBackgroundResource(R.drawable.settings_male_pressed);
			sexSymbolBubbleMale
					.setBackgroundResource(R.drawable.settings_bubble_m_pressed);
			break;
		case MotionEvent.ACTION_UP:
			maleBodyButton.setBackgroundResource(R.drawable.settings_male_default);
			sexSymbolBubbleMale
					.setBackgroundResource(R.drawable.settings_bubble_m_default);
			/*
			 * 处理选择完性别之后的动画过程
			 */
			sex = MALE;
			age = DEFAULT_AGE;
			weight = DEFAULT_WEIGHT_MALE;
			height = DEFAULT_HEIGHT_MALE;
			gotoPageWeight();
			break;
		}
	}

	/**
	 * Maps a drag on the goal scale to a goal. The raw screen Y minus a 25 px correction is
	 * compared with the rect's parent-relative bounds, and touches outside
	 * yRectViewTop..yRectViewBottom are ignored.
	 */
	private void performTouchCalorieScale(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int fixPX = 25;
			int currTouchY = (int) event.getRawY() - fixPX;// 减去25像素用于修正
			if (currTouchY < yRectViewTop || currTouchY > yRectViewBottom)
				return;
			RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) stepCover
					.getLayoutParams();
			// The cover spans from the rect's top down to the finger, so a taller cover means a
			// smaller goal.
			coverLayoutParams.height = currTouchY - yRectViewTop;
			stepCover.setLayoutParams(coverLayoutParams);

			RelativeLayout.LayoutParams pointerLayoutParams = (RelativeLayout.LayoutParams) stepPointer
					.getLayoutParams();
			// Centres the pointer image vertically on the touch point.
			pointerLayoutParams.topMargin = currTouchY
					- pointerLayoutParams.height / 2;
			stepPointer.setLayoutParams(pointerLayoutParams);

			// Linear map from the uncovered height to the row's range: an empty cover gives column
			// 6 and a full cover gives column 0. With a row from 2000 to 14000, rectTotalHeight
			// 600 and cover 150: 12000 * 450 / 600 + 2000 = 11000. Multiplying before dividing
			// keeps integer precision, and the rounding that follows turns 11049 into 11000.
			int currStep = (Constant.STEP_SCALE[goalScale][6] - Constant.STEP_SCALE[goalScale][0])
					* (rectTotalHeight - coverLayoutParams.height)
					/ rectTotalHeight + Constant.STEP_SCALE[goalScale][0];
			// 四舍五入到100的整数倍作为卡路里目标值
			goal = Math.round(currStep / 100.0f) * 100;
			stepBubbleValue.setText(String.valueOf(goal));
			updateCalorieScaleColor();
			stepContainer.invalidate();
			break;
		}
	}

	/**
	 * Colours each scale label by where its centre lies relative to the cover's bottom edge y. A
	 * centre below the edge, after the same 25 px offset, gets white; a centre at or above the
	 * edge gets black.
	 */
	private void updateCalorieScaleColor() {
		int y = 0;
		RelativeLayout.LayoutParams coverlayoutParams = (RelativeLayout.LayoutParams) stepCover
				.getLayoutParams();
		// Bottom edge of the cover, in parent coordinates.
		y = coverlayoutParams.topMargin + coverlayoutParams.height;
		for (int i = 0; i < this.stepScaleViews.length; i++) {
			TextView currScale = this.stepScaleViews[i];
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currScale
					.getLayoutParams();
			int topMargin = layoutParams.topMargin;
			int height = layoutParams.height;
			int fixPX = 25;
			if (fixPX + topMargin + height / 2.0f > y) {
				currScale.setTextColor(Color.WHITE);
			} else {
				currScale.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * A TranslateAnimation only moves how a view is drawn. When the animation ends, this listener
	 * commits the move by giving the view new AbsoluteLayout params at the target x and y, so the
	 * view's parent must be an AbsoluteLayout.
	 */
	class MyAnimationListener implements Animation.AnimationListener {
		private Activity context;
		private View view;
		private int x;
		private int y;

		MyAnimationListener(Activity context, View view, int x, int y) {
			this.context = context;
			this.view = view;
			this.x = x;
			this.y = y;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animation first stops the finished translation from being applied on
			// top of the new position, which would shift the view twice.
			view.clearAnimation();
			// Width and height are copied from the current size, so the view keeps its size at the
			// new spot.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					view.getWidth(), view.getHeight(), x, y);
			view.setLayoutParams(layoutParams);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Posted rather than run directly, so the scroll happens after any pending layout, when the
	 * scroll view knows its content width and will not clamp the offset.
	 */
	class WeightRunnable implements Runnable {
		private int dstX;

		WeightRunnable(int dstX) {
			this.dstX = dstX;
		}

		@Override
		public void run() {
			MeasureActivity.this.weightScrollView.scrollTo(dstX, 0);
		}
	}

	/**
	 * Vertical counterpart of WeightRunnable, used for the height ruler.
	 */
	class HeightRunnable implements Runnable {
		private int dstY;

		HeightRunnable(int dstY) {
			this.dstY = dstY;
		}

		@Override
		public void run() {
			MeasureActivity.this.heightScrollView.scrollTo(0, dstY);
		}
	}

	/**
	 * Fills the three wheels for the birthday page and selects the stored birthday. Each wheel
	 * index is an offset from its adapter's minimum: year - MIN_YEAR for the year, the 0-based
	 * Calendar month for the month, and day - 1 for the day. This runs on every visit to the
	 * birthday page.
	 */
	private void initBirthday() {
		// Month 1~12
		// Day 1~31
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// A year change re-derives the month and day ranges; the month and day wheels'
			// listener below re-derives the day range and the birthday.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateMonthAndDay(yearView, monthView, dayView);
			}
		};

		// year
		// Wheel index = year - MIN_YEAR, so the selectable years are MIN_YEAR through MAX_YEAR.
		yearView.setViewAdapter(new DateNumericAdapter(this, MIN_YEAR, MAX_YEAR, DEF_YEAR));
		yearView.addChangingListener(listener);

		// month
		monthView.setViewAdapter(new DateNumericAdapter(this, 1, 12, DEF_MONTH));
		// Month and day share one listener, which only recomputes the day range and the birthday.
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDay(yearView, monthView, dayView);
			}
		};
		monthView.addChangingListener(dayListener);
		dayView.addChangingListener(dayListener);

		// Calendar.getInstance uses the default time zone, so the wheels show the birthday in
		// local time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(birthday);
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		MCLog.i(TAG, "mYear = " + mYear);
		// A birthday in 1990 selects index 40.
		yearView.setCurrentItem(mYear - MIN_YEAR, false);
		// Calendar.MONTH is 0-based, which matches the index of a wheel that starts at 1.
		monthView.setCurrentItem(mMonth, false);
		dayView.setCurrentItem(mDay - 1, false);
	}

	/**
	 * Re-derives both ranges after a year change. Months are capped at the current month in the
	 * current year, and days at today in the current month. The adapters are then rebuilt, the
	 * selections clamped into range, and birthday, age and the age bubble refreshed.
	 */
	private void updateMonthAndDay(WheelView year, WheelView month, WheelView day) {
		MCLog.i(TAG, "updateMonthAndDay()");
		// The calendar starts at now and only year, month and date are replaced, so the stored
		// birthday carries the current time of day.
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year.getCurrentItem() + MIN_YEAR);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Setting the date to 1 keeps a short month from rolling over: if today is the 31st,
		// picking February would otherwise resolve to March.
		calendar.set(Calendar.DATE, 1);

		Calendar curCal = Calendar.getInstance();
		int curYearOfCal = curCal.get(Calendar.YEAR);
		int curMonthOfCal = curCal.get(Calendar.MONTH) + 1;
		MCLog.i(TAG, "curMonthOfCal = " + curMonthOfCal);
		int curDayOfCal = curCal.get(Calendar.DATE);

		// 设置月份最大值
		int maxMonthTmp = 12;
		// In the current year only past months are offered, so in May the range becomes 1..5.
		if (calendar.get(Calendar.YEAR) == curYearOfCal) {
			maxMonthTmp = curMonthOfCal;
		}
		MCLog.i(TAG, "month.getCurrentItem() = " + month.getCurrentItem());
		month.setViewAdapter(new DateNumericAdapter(this, 1, maxMonthTmp, month.getCurrentItem() + 1));
		// 当前选中的月份不超过月份最大值
		int curMonth = Math.min(maxMonthTmp, month.getCurrentItem() + 1);
		MCLog.i(TAG, "curMonth = " + curMonth);
		month.setCurrentItem(curMonth - 1, false);
		// The calendar takes the clamped month, so the day maximum below is for the month actually
		// shown.
		calendar.set(Calendar.MONTH, curMonth - 1);

		// 设置日设置最大值
		int maxDaysTmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (calendar.get(Calendar.YEAR) == curYearOfCal
				&& calendar.get(Calendar.MONTH) + 1 == curMonthOfCal) {
			maxDaysTmp = curDayOfCal;
		}
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDaysTmp,
				calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// 这里设置对应月份对应的日最大值
		int curDay = Math.min(maxDaysTmp, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, false);
		calendar.set(Calendar.DAY_OF_MONTH, curDay);

		birthday = calendar.getTimeInMillis();
		// Age comes from TimeUtil here, while initUserMeasure uses a 365-day division.
		age = TimeUtil.parseAgeFromBirthdayTime(calendar.getTimeInMillis());
		// Any other sex value updates no bubble.
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(age));
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(age));
			break;
		}
	}

	/**
	 * Same day clamping and birthday update as updateMonthAndDay, run for a month or day change;
	 * the month range is left as it is.
	 */
	private void updateDay(WheelView year, WheelView month, WheelView day) {
		MCLog.i(TAG, "updateDay()");
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year.getCurrentItem() + MIN_YEAR);
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		calendar.set(Calendar.DATE, 1);
		MCLog.i(TAG, "year:" + calendar.get(Calendar.YEAR) + " month:"
				+ (calendar.get(Calendar.MONTH) + 1) + " day:"
				+ calendar.get(Calendar.DAY_OF_MONTH));

		Calendar curCal = Calendar.getInstance();
		int curYearOfCal = curCal.get(Calendar.YEAR);
		int curMonthOfCal = curCal.get(Calendar.MONTH) + 1;
		int curDayOfCal = curCal.get(Calendar.DATE);

		// 设置日设置最大值
		int maxDaysTmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (calendar.get(Calendar.YEAR) == curYearOfCal
				&& calendar.get(Calendar.MONTH) + 1 == curMonthOfCal) {
			maxDaysTmp = curDayOfCal;
		}
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDaysTmp,
				calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// 这里设置对应月份对应的日最大值
		int curDay = Math.min(maxDaysTmp, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, false);
		calendar.set(Calendar.DAY_OF_MONTH, curDay);

		birthday = calendar.getTimeInMillis();
		age = TimeUtil.parseAgeFromBirthdayTime(calendar.getTimeInMillis());
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(age));
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(age));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks; any view without a case here is ignored.
		switch (v.getId()) {
		case R.id.back:
			this.performBack();
			break;
		case R.id.habit0:
			this.performHabit0();
			break;
		case R.id.habit1:
			this.performHabit1();
			break;
		case R.id.habit2:
			this.performHabit2();
			break;
		case R.id.btn_prev:
			this.performPrev();
			break;
		case R.id.btn_next:
			this.performNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the activity without saving; reached from the back arrow, the up button and the back
	 * key.
	 */
	private void performBack() {
		finish();
	}

	/**
	 * Steps back one page from currPage; on the sex page there is nothing to go back to.
	 */
	private void performPrev() {
		switch (currPage) {
		case PAGE_WEIGHT:
			this.backtoPageSex();
			break;
		case PAGE_HEIGHT:
			this.backtoPageWeight();
			break;
		case PAGE_BIRTHDAY:
			this.backtoPageHeight();
			break;
		case PAGE_HABIT:
			this.backtoPageBirthday();
			break;
		case PAGE_BMI:
			this.backtoPageHabit();
			break;
		case PAGE_GOAL:
			this.reTest();
			break;
		}
	}

	/**
	 * Steps forward one page. From the BMI page it saves and leaves; on any page without a case it
	 * does nothing.
	 */
	private void performNext() {
		switch (currPage) {
		case PAGE_WEIGHT:
			this.gotoPageHeight();
			break;
		case PAGE_HEIGHT:
			this.gotoPageBirthday();
			break;
		case PAGE_BIRTHDAY:
			this.gotoPageHabit();
			break;
		case PAGE_HABIT:
			this.gotoPageBMI();
			break;
		case PAGE_BMI:
			// The goal page is not shown, so the goal is the one it starts from for this age.
			goal = Constant.STEP_SCALE[getCalorieScaleFromAge(age)][3];
			this.complete();
			break;
		}
	}

	/**
	 * Selects the low habit: highlights its image in the chosen sex's colour, resets the other two
	 * images, and shows the habit's bubble and description text. With no sex chosen, the image
	 * keeps its old background.
	 */
	private void performHabit0() {
		habit = HABIT_0;
		if (sex == FEMALE) {
			this.tvValueFemale.setText(habitBubbleText[habit]);
			this.habit0
					.setBackgroundResource(R.drawable.settings_habit_f_0_selected);
		} else if (sex == MALE) {
			this.tvValueMale.setText(habitBubbleText[habit]);
			this.habit0
					.setBackgroundResource(R.drawable.settings_habit_m_0_selected);
		}
		this.habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		this.habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
		this.tvHabitDesc.setText(habitDescText[habit]);
	}

	/**
	 * Same as performHabit0, for the middle habit.
	 */
	private void performHabit1() {
		habit = HABIT_1;
		if (sex == FEMALE) {
			this.tvValueFemale.setText(habitBubbleText[habit]);
			this.habit1
					.setBackgroundResource(R.drawable.settings_habit_f_1_selected);
		} else if (sex == MALE) {
			this.tvValueMale.setText(habitBubbleText[habit]);
			this.habit1
					.setBackgroundResource(R.drawable.settings_habit_m_1_selected);
		}
		this.habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		this.habit2.setBackgroundResource(R.drawable.settings_habit_2_default);
		this.tvHabitDesc.setText(habitDescText[habit]);
	}

	/**
	 * Same as performHabit0, for the high habit.
	 */
	private void performHabit2() {
		habit = HABIT_2;
		if (sex == FEMALE) {
			this.tvValueFemale.setText(habitBubbleText[habit]);
			this.habit2
					.setBackgroundResource(R.drawable.settings_habit_f_2_selected);
		} else if (sex == MALE) {
			this.tvValueMale.setText(habitBubbleText[habit]);
			this.habit2
					.setBackgroundResource(R.drawable.settings_habit_m_2_selected);
		}
		this.habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		this.habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		this.tvHabitDesc.setText(habitDescText[habit]);
	}

	@SuppressLint("NewApi")
	private void performCalorieRecommend() {
		int oldBottom = stepCover.getBottom();
		int newBottom = (stepRect.getTop() + stepRect.getBottom()) / 2
				- stepScaleContainer.getTop();
		ObjectAnimator oaCalorieCover = ObjectAnimator.ofInt(stepCover,
				"bottom", oldBottom, newBottom);
		oaCalorieCover.setDuration(500);
		oaCalorieCover.start();

		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0,
				newBottom - oldBottom);
		transAnim.setDuration(500);
		transAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams pointerLayoutParams = (RelativeLayout.LayoutParams) stepPointer
						.getLayoutParams();
				pointerLayoutParams.topMargin = stepPointerDefaultTopmargin;
				stepPointer.setLayoutParams(pointerLayoutParams);
			}
		});
		stepPointer.startAnimation(transAnim);
		stepBubbleValue.setText(String.valueOf(Constant.STEP_SCALE[goalScale][3]));
		updateCalorieScaleColor();
	}

	/**
	 * Puts the goal scale back to its midpoint, with the cover at half the rect and the pointer
	 * centred on that line. For example, top 100, height 600 and a 40 px pointer give topMargin
	 * 100 + 300 - 20 = 380. The bubble shows whatever goal currently holds.
	 */
	private void resetCalorieScale() {
		RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) stepCover
				.getLayoutParams();
		coverLayoutParams.height = rectTotalHeight / 2;
		stepCover.setLayoutParams(coverLayoutParams);

		RelativeLayout.LayoutParams pointerLayoutParams = (RelativeLayout.LayoutParams) stepPointer
				.getLayoutParams();
		pointerLayoutParams.topMargin = yRectViewTop + rectTotalHeight / 2
				- pointerLayoutParams.height / 2;
		stepPointer.setLayoutParams(pointerLayoutParams);
		stepBubbleValue.setText(String.valueOf(goal));
	}

	/**
	 * 跳转至体重页面
	 */
	private void gotoPageWeight() {
		// For a non-visitor this overwrites the per-sex defaults just set by the touch handler
		// with the stored weight, height, birthday and age where they are set. The defaults must
		// therefore be assigned before this call.
		this.initUserMeasure();
		
		// Leaves the sex page. The figure buttons are disabled so they cannot be tapped again
		// until the sex page returns.
		currPage = PAGE_WEIGHT;
		setCurrTitle(R.string.title_weight_with_space);
		this.femaleBodyButton.setEnabled(false);
		this.maleBodyButton.setEnabled(false);
		switch (sex) {
		case FEMALE:
			this.maleContainer.startAnimation(fadeOut);
			this.maleContainer.setVisibility(View.INVISIBLE);

			this.sexSymbolBubbleFemale.startAnimation(fadeOut);
			this.sexSymbolBubbleFemale.setVisibility(View.INVISIBLE);

			this.tvBubbleFemale.startAnimation(fadeIn);
			this.tvBubbleFemale.setVisibility(View.VISIBLE);
			// The bubble shows the weight rounded to a whole kilogram.
			this.tvValueFemale.setText(String.valueOf(Math.round(weight)));
			this.tvUnitFemale.setText(R.string.measurement_center_weight_unit);
			// The chosen figure's container is the one that later pages slide around.
			viewToMove = this.femaleContainer;
			break;
		case MALE:
			this.femaleContainer.startAnimation(fadeOut);
			this.femaleContainer.setVisibility(View.INVISIBLE);

			this.sexSymbolBubbleMale.startAnimation(fadeOut);
			this.sexSymbolBubbleMale.setVisibility(View.INVISIBLE);

			this.tvBubbleMale.startAnimation(fadeIn);
			this.tvBubbleMale.setVisibility(View.VISIBLE);
			this.tvValueMale.setText(String.valueOf(Math.round(weight)));
			this.tvUnitMale.setText(R.string.measurement_center_weight_unit);

			viewToMove = this.maleContainer;
			break;
		}
		// Weight to scroll offset: the 180 kg span above WEIGHT_SCALE_MIN maps across the ruler
		// length converted by DensityUtil.dip2px. With 70 kg and a 2716 px ruler, (70 - 30) / 180
		// = 0.222, so dstX = 603.
		float total = 180.0f;
		float scale = (weight - WEIGHT_SCALE_MIN) / total;
		int dstX = (int) (scale * DensityUtil.dip2px(this,
				WEIGHT_SCROLLVIEW_LEN));
		weightScrollView.post(new WeightRunnable(dstX));

		this.weightContainer.startAnimation(fadeIn);
		this.weightContainer.setVisibility(View.VISIBLE);
		this.btnContainer.startAnimation(fadeIn);
		this.btnContainer.setVisibility(View.VISIBLE);
		moveView(viewToMove, new Point((int) PAGE_WEIGHT_POSITION_X,
				DensityUtil.dip2px(this, PAGE_WEIGHT_POSITION_Y)));
	}

	/**
	 * 从体重界面跳转至性别界面
	 */
	private void backtoPageSex() {
		// Returns to the sex page. The other figure and the symbol bubble fade back in, the chosen
		// figure slides back to its side, and the measured values are kept.
		currPage = PAGE_SEX;
		setCurrTitle(R.string.title_sex_with_space);
		this.femaleBodyButton.setEnabled(true);
		this.maleBodyButton.setEnabled(true);
		switch (sex) {
		case FEMALE:
			this.maleContainer.startAnimation(fadeIn);
			this.maleContainer.setVisibility(View.VISIBLE);

			this.sexSymbolBubbleFemale.startAnimation(fadeIn);
			this.sexSymbolBubbleFemale.setVisibility(View.VISIBLE);

			this.tvBubbleFemale.startAnimation(fadeOut);
			this.tvBubbleFemale.setVisibility(View.INVISIBLE);

			moveView(viewToMove, new Point(
					DensityUtil.dip2px(this, FEMALE_PAGE_SEX_POSITION_X),
					DensityUtil.dip2px(this, FEMALE_PAGE_SEX_POSITION_Y)));
			break;
		case MALE:
			this.femaleContainer.startAnimation(fadeIn);
			this.femaleContainer.setVisibility(View.VISIBLE);

			this.sexSymbolBubbleMale.startAnimation(fadeIn);
			this.sexSymbolBubbleMale.setVisibility(View.VISIBLE);

			this.tvBubbleMale.startAnimation(fadeOut);
			this.tvBubbleMale.setVisibility(View.INVISIBLE);
			moveView(viewToMove, new Point(
					DensityUtil.dip2px(this, MALE_PAGE_SEX_POSITION_X),
					DensityUtil.dip2px(this, MALE_PAGE_SEX_POSITION_Y)));
			break;
		}
		this.weightContainer.startAnimation(fadeOut);
		this.weightContainer.setVisibility(View.INVISIBLE);
		this.btnContainer.startAnimation(fadeOut);
		this.btnContainer.setVisibility(View.INVISIBLE);
	}

	private void gotoPageHeight() {
		currPage = PAGE_HEIGHT;
		setCurrTitle(R.string.title_height_with_space);
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(Math.round(height)));
			this.tvUnitFemale.setText(R.string.measurement_center_height_unit);
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(Math.round(height)));
			this.tvUnitMale.setText(R.string.measurement_center_height_unit);
			break;
		}
		// Height to scroll offset, with the ruler's top at HEIGHT_SCALE_MAX and 150 cm spread over
		// its length. With a 2266 px ruler, scale = 150 / 2266 = 0.0662 cm per px, so 175 cm gives
		// (240 - 175) / 0.0662, about 981.
		float total = 150.0f;
		float scale = total / DensityUtil.dip2px(this, HEIGHT_SCROLLVIEW_LEN);
		int dstY = (int) ((HEIGHT_SCALE_MAX - height) / scale);
		heightScrollView.post(new HeightRunnable(dstY));

		this.weightContainer.startAnimation(fadeOut);
		this.weightContainer.setVisibility(View.INVISIBLE);

		this.heightContainer.startAnimation(fadeIn);
		this.heightContainer.setVisibility(View.VISIBLE);
		moveView(viewToMove, new Point(
				DensityUtil.dip2px(this, PAGE_HEIGHT_POSITION_X),
				DensityUtil.dip2px(this, PAGE_HEIGHT_POSITION_Y)));
	}

	/**
	 * Returns to the weight page without moving the weight ruler, so the ruler still shows the
	 * offset last scrolled to.
	 */
	private void backtoPageWeight() {
		currPage = PAGE_WEIGHT;
		setCurrTitle(R.string.title_weight_with_space);
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(Math.round(weight)));
			this.tvUnitFemale.setText(R.string.measurement_center_weight_unit);
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(Math.round(weight)));
			this.tvUnitMale.setText(R.string.measurement_center_weight_unit);
			break;
		}
		this.weightContainer.startAnimation(fadeIn);
		this.weightContainer.setVisibility(View.VISIBLE);

		this.heightContainer.startAnimation(fadeOut);
		this.heightContainer.setVisibility(View.INVISIBLE);
		moveView(viewToMove, new Point((int) PAGE_WEIGHT_POSITION_X,
				DensityUtil.dip2px(this, PAGE_WEIGHT_POSITION_Y)));

	}

	/**
	 * The wheels are set up anew on every visit; the bubble shows the age field as it stands.
	 */
	private void gotoPageBirthday() {
		currPage = PAGE_BIRTHDAY;
		setCurrTitle(R.string.title_age_with_space);

		this.initBirthday();
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(age));
			this.tvUnitFemale.setText(R.string.measurement_center_age_unit);
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(age));
			this.tvUnitMale.setText(R.string.measurement_center_age_unit);
			break;
		}

		this.heightContainer.startAnimation(fadeOut);
		this.heightContainer.setVisibility(View.INVISIBLE);

		this.birthdayContainer.startAnimation(fadeIn);
		this.birthdayContainer.setVisibility(View.VISIBLE);
		moveView(viewToMove, new Point((int) PAGE_BIRTHDAY_POSITION_X,
				DensityUtil.dip2px(this, PAGE_BIRTHDAY_POSITION_Y)));
	}

	private void backtoPageHeight() {
		currPage = PAGE_HEIGHT;
		setCurrTitle(R.string.title_height_with_space);
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(Math.round(height)));
			this.tvUnitFemale.setText(R.string.measurement_center_height_unit);
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(Math.round(height)));
			this.tvUnitMale.setText(R.string.measurement_center_height_unit);
			break;
		}
		this.heightContainer.startAnimation(fadeIn);
		this.heightContainer.setVisibility(View.VISIBLE);

		this.birthdayContainer.startAnimation(fadeOut);
		this.birthdayContainer.setVisibility(View.INVISIBLE);
		moveView(viewToMove, new Point(
				DensityUtil.dip2px(this, PAGE_HEIGHT_POSITION_X),
				DensityUtil.dip2px(this, PAGE_HEIGHT_POSITION_Y)));
	}

	/**
	 * Restores the highlight of the current habit for the chosen sex and shows the habit word in
	 * the bubble with no unit. The figure is not moved and stays at its birthday-page spot.
	 */
	private void gotoPageHabit() {
		currPage = PAGE_HABIT;
		setCurrTitle(R.string.title_habit);
		this.tvHabitDesc.setText(habitDescText[habit]);
		switch (sex) {

		case FEMALE:
			switch (habit) {
			case HABIT_0:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_f_0_selected);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_1_default);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_1:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_0_default);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_f_1_selected);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_2:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_0_default);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_1_default);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_f_2_selected);
				break;
			}
			this.tvValueFemale.setText(habitBubbleText[habit]);
			this.tvUnitFemale.setText("");
			break;

		case MALE:
			switch (habit) {
			case HABIT_0:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_m_0_selected);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_1_default);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_1:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_0_default);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_m_1_selected);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_2_default);
				break;
			case HABIT_2:
				this.habit0
						.setBackgroundResource(R.drawable.settings_habit_0_default);
				this.habit1
						.setBackgroundResource(R.drawable.settings_habit_1_default);
				this.habit2
						.setBackgroundResource(R.drawable.settings_habit_m_2_selected);
				break;
			}
			this.tvValueMale.setText(habitBubbleText[habit]);
			this.tvUnitMale.setText("");
			break;
		}

		this.birthdayContainer.startAnimation(fadeOut);
		this.birthdayContainer.setVisibility(View.INVISIBLE);
		this.habitContainer.startAnimation(fadeIn);
		this.habitContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the birthday page without rebuilding the wheels, so they keep their last
	 * selection.
	 */
	private void backtoPageBirthday() {
		currPage = PAGE_BIRTHDAY;
		setCurrTitle(R.string.title_age_with_space);
		switch (sex) {
		case FEMALE:
			this.tvValueFemale.setText(String.valueOf(age));
			this.tvUnitFemale.setText(R.string.measurement_center_age_unit);
			break;
		case MALE:
			this.tvValueMale.setText(String.valueOf(age));
			this.tvUnitMale.setText(R.string.measurement_center_age_unit);
			break;
		}
		this.birthdayContainer.startAnimation(fadeIn);
		this.birthdayContainer.setVisibility(View.VISIBLE);

		this.habitContainer.startAnimation(fadeOut);
		this.habitContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Computes BMI, greys all six shapes, colours the matching one, writes the value and label,
	 * and moves both the pointer and the figure. The next button now reads complete, because
	 * performNext from this page saves.
	 */
	private void gotoPageBMI() {
		currPage = PAGE_BMI;
		setCurrTitle(R.string.title_bmi_report);
		this.nextButton
				.setText(R.string.measurement_center_complete_with_space);
		float bmi = this.getBMI(weight, height);
		switch (sex) {
		case FEMALE:
			this.bodyShape0
					.setImageResource(R.drawable.settings_bmi_body_shape_f_0_gray);
			this.bodyShape1
					.setImageResource(R.drawable.settings_bmi_body_shape_f_1_gray);
			this.bodyShape2
					.setImageResource(R.drawable.settings_bmi_body_shape_f_2_gray);
			this.bodyShape3
					.setImageResource(R.drawable.settings_bmi_body_shape_f_3_gray);
			this.bodyShape4
					.setImageResource(R.drawable.settings_bmi_body_shape_f_4_gray);
			this.bodyShape5
					.setImageResource(R.drawable.settings_bmi_body_shape_f_5_gray);
			// The bands are: below 18.5, 18.5 to under 24, 24 to under 27, 27 to under 30, 30 to
			// under 40, and 40 or more. A lower bound belongs to the higher band, so exactly 24 is
			// shape 2.
			if (bmi < 18.5f) {
				bodyShape = BODY_SHAPE_0;
				this.bodyShape0
						.setImageResource(R.drawable.settings_bmi_body_shape_f_0_color);
			} else if (bmi >= 18.5f && bmi < 24f) {
				bodyShape = BODY_SHAPE_1;
				this.bodyShape1
						.setImageResource(R.drawable.settings_bmi_body_shape_f_1_color);
			} else if (bmi >= 24f && bmi < 27f) {
				bodyShape = BODY_SHAPE_2;
				this.bodyShape2
						.setImageResource(R.drawable.settings_bmi_body_shape_f_2_color);
			} else if (bmi >= 27f && bmi < 30f) {
				bodyShape = BODY_SHAPE_3;
				this.bodyShape3
						.setImageResource(R.drawable.settings_bmi_body_shape_f_3_color);
			} else if (bmi >= 30f && bmi < 40f) {
				bodyShape = BODY_SHAPE_4;
				this.bodyShape4
						.setImageResource(R.drawable.settings_bmi_body_shape_f_4_color);
			} else {
				// A height of 0 makes BMI infinite for any positive weight, which lands in this
				// branch.
				bodyShape = BODY_SHAPE_5;
				this.bodyShape5
						.setImageResource(R.drawable.settings_bmi_body_shape_f_5_color);
			}
			this.tvBubbleFemale.startAnimation(fadeOut);
			this.tvBubbleFemale.setVisibility(View.INVISIBLE);

			break;
		case MALE:
			this.bodyShape0
					.setImageResource(R.drawable.settings_bmi_body_shape_m_0_gray);
			this.bodyShape1
					.setImageResource(R.drawable.settings_bmi_body_shape_m_1_gray);
			this.bodyShape2
					.setImageResource(R.drawable.settings_bmi_body_shape_m_2_gray);
			this.bodyShape3
					.setImageResource(R.drawable.settings_bmi_body_shape_m_3_gray);
			this.bodyShape4
					.setImageResource(R.drawable.settings_bmi_body_shape_m_4_gray);
			this.bodyShape5
					.setImageResource(R.drawable.settings_bmi_body_shape_m_5_gray);
			if (bmi < 18.5f) {
				bodyShape = BODY_SHAPE_0;
				this.bodyShape0
						.setImageResource(R.drawable.settings_bmi_body_shape_m_0_color);
			} else if (bmi >= 18.5f && bmi < 24f) {
				bodyShape = BODY_SHAPE_1;
				this.bodyShape1
						.setImageResource(R.drawable.settings_bmi_body_shape_m_1_color);
			} else if (bmi >= 24f && bmi < 27f) {
				bodyShape = BODY_SHAPE_2;
				this.bodyShape2
						.setImageResource(R.drawable.settings_bmi_body_shape_m_2_color);
			} else if (bmi >= 27f && bmi < 30f) {
				bodyShape = BODY_SHAPE_3;
				this.bodyShape3
						.setImageResource(R.drawable.settings_bmi_body_shape_m_3_color);
			} else if (bmi >= 30f && bmi < 40f) {
				bodyShape = BODY_SHAPE_4;
				this.bodyShape4
						.setImageResource(R.drawable.settings_bmi_body_shape_m_4_color);
			} else {
				bodyShape = BODY_SHAPE_5;
				this.bodyShape5
						.setImageResource(R.drawable.settings_bmi_body_shape_m_5_color);
			}
			this.tvBubbleMale.startAnimation(fadeOut);
			this.tvBubbleMale.setVisibility(View.INVISIBLE);
			break;
		}
		// Rounded to a whole number, so 22.86 shows as 23.
		this.tvBMIValue.setText(String.format("%.0f", bmi));
		this.tvBMIShape.setText(this.bodyShapeText[bodyShape]);
		this.habitContainer.startAnimation(fadeOut);
		this.habitContainer.setVisibility(View.INVISIBLE);
		this.bmiContainer.startAnimation(fadeIn);
		this.bmiContainer.setVisibility(View.VISIBLE);

		// Animates the pointer so it sits under the coloured shape.
		moveToBodyShape(bodyShape);
		moveView(viewToMove,
				new Point(DensityUtil.dip2px(this, PAGE_BMI_POSITION_X),
						DensityUtil.dip2px(this, PAGE_BMI_POSITION_Y)));
	}

	/**
	 * Slides the BMI pointer back to a fixed left margin of DensityUtil.dip2px of 340, and commits
	 * it there when the animation ends.
	 */
	private void initBodyShapePointer() {
		// The offset is taken from the current left edge, because the translation is relative to
		// where the view is laid out.
		float offsetX = DensityUtil.dip2px(this, 340f) - bodyShapePointer.getLeft();
		TranslateAnimation transAnim = new TranslateAnimation(0, offsetX,
				0, 0);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		transAnim.setInterpolator(interpolator);
		transAnim.setDuration(500);
		transAnim.setRepeatCount(0);
		transAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bodyShapePointer.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bodyShapePointer
						.getLayoutParams();
				layoutParams.leftMargin = DensityUtil.dip2px(
						MeasureActivity.this.context, 340f);
				bodyShapePointer.setLayoutParams(layoutParams);
			}
		});
		bodyShapePointer.startAnimation(transAnim);
	}

	/**
	 * Centres the pointer under shape image number bodyShape, taking the width of body_shape_0 for
	 * every shape and placing the shapes side by side from the left edge. With width 100 and
	 * pointer width 20, shape 1 gets a left of 100 + 50 - 10 = 140. The widths are read from the
	 * laid-out views, so this needs a measured layout.
	 */
	private void moveToBodyShape(int bodyShape) {
		ImageView bodyShapeImage = (ImageView) this
				.findViewById(R.id.body_shape_0);
		ImageView pointerImage = (ImageView) this
				.findViewById(R.id.body_shape_pointer);
		float singleBodyShapeImageWidth = bodyShapeImage.getWidth();
		float singlePointerImageWidth = pointerImage.getWidth();
		final int dstX = (int) (bodyShape * singleBodyShapeImageWidth
				+ singleBodyShapeImageWidth / 2 - singlePointerImageWidth / 2f);
		float offsetX = (dstX - bodyShapePointer.getLeft());
		TranslateAnimation transAnim = new TranslateAnimation(0, offsetX,
				0, 0);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		transAnim.setInterpolator(interpolator);
		transAnim.setDuration(500);
		transAnim.setRepeatCount(0);
		transAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The pointer's final place is committed as a left margin after the translation is
				// cleared.
				bodyShapePointer.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bodyShapePointer
						.getLayoutParams();
				layoutParams.leftMargin = dstX;
				bodyShapePointer.setLayoutParams(layoutParams);
			}
		});
		bodyShapePointer.startAnimation(transAnim);
	}

	/**
	 * Back from the BMI page: the next button reads next again, the bubble returns, and the
	 * pointer is sent back to its start.
	 */
	private void backtoPageHabit() {
		currPage = PAGE_HABIT;
		setCurrTitle(R.string.title_habit);
		this.nextButton.setText(R.string.common_next_step);
		switch (sex) {
		case FEMALE:
			this.tvBubbleFemale.startAnimation(fadeIn);
			this.tvBubbleFemale.setVisibility(View.VISIBLE);
			break;
		case MALE:
			this.tvBubbleMale.startAnimation(fadeIn);
			this.tvBubbleMale.setVisibility(View.VISIBLE);
			break;
		}
		this.habitContainer.startAnimation(fadeIn);
		this.habitContainer.setVisibility(View.VISIBLE);

		this.bmiContainer.startAnimation(fadeOut);
		this.bmiContainer.setVisibility(View.INVISIBLE);
		this.initBodyShapePointer();

		moveView(viewToMove, new Point((int) PAGE_HABIT_POSITION_X,
				DensityUtil.dip2px(this, PAGE_HABIT_POSITION_Y)));
	}

	private void gotoPageGoal() {
		currPage = PAGE_GOAL;
		setCurrTitle(R.string.title_target);
		this.prevButton.setText(R.string.measurement_center_retest);
		this.nextButton
				.setText(R.string.measurement_center_complete_with_space);
		goalScale = getCalorieScaleFromAge(age);
		for (int i = 0; i < 7; i++) {
			this.stepScaleViews[i]
					.setText(String.valueOf(Constant.STEP_SCALE[goalScale][i]));
		}
		goal = Constant.STEP_SCALE[goalScale][3];
		stepBubbleValue.setText(String.valueOf(goal));
		switch (sex) {
		case FEMALE:
			stepBubbleContainer
					.setBackgroundResource(R.drawable.settings_target_bg_f);
			break;
		case MALE:
			stepBubbleContainer
					.setBackgroundResource(R.drawable.settings_target_bg_m);
			break;
		}

		this.bmiContainer.startAnimation(fadeOut);
		this.bmiContainer.setVisibility(View.INVISIBLE);

		this.stepContainer.startAnimation(fadeIn);
		this.stepContainer.setVisibility(View.VISIBLE);
		this.stepBubbleContainer.startAnimation(fadeIn);
		this.stepBubbleContainer.setVisibility(View.VISIBLE);
		this.updateCalorieScaleColor();
		this.initBodyShapePointer();
	}

	private void reTest() {
		currPage = PAGE_SEX;
		setCurrTitle(R.string.title_sex_with_space);
		this.prevButton.setText(R.string.common_prev_step);
		this.nextButton.setText(R.string.common_next_step);

		this.femaleBodyButton.setEnabled(true);
		this.maleBodyButton.setEnabled(true);
		this.stepBubbleContainer.startAnimation(fadeOut);
		this.stepBubbleContainer.setVisibility(View.INVISIBLE);
		this.stepContainer.startAnimation(fadeOut);
		this.stepContainer.setVisibility(View.INVISIBLE);
		this.btnContainer.startAnimation(fadeOut);
		this.btnContainer.setVisibility(View.INVISIBLE);

		switch (sex) {
		case FEMALE:
			this.maleContainer.startAnimation(fadeIn);
			this.maleContainer.setVisibility(View.VISIBLE);

			this.sexSymbolBubbleFemale.startAnimation(fadeIn);
			this.sexSymbolBubbleFemale.setVisibility(View.VISIBLE);
			moveView(femaleContainer, new Point(
					DensityUtil.dip2px(this, FEMALE_PAGE_SEX_POSITION_X),
					DensityUtil.dip2px(this, FEMALE_PAGE_SEX_POSITION_Y)));
			break;
		case MALE:
			this.femaleContainer.startAnimation(fadeIn);
			this.femaleContainer.setVisibility(View.VISIBLE);

			this.sexSymbolBubbleMale.startAnimation(fadeIn);
			this.sexSymbolBubbleMale.setVisibility(View.VISIBLE);
			moveView(maleContainer, new Point(
					DensityUtil.dip2px(this, MALE_PAGE_SEX_POSITION_X),
					DensityUtil.dip2px(this, MALE_PAGE_SEX_POSITION_Y)));
			break;
		}
		this.habit0.setBackgroundResource(R.drawable.settings_habit_0_default);
		this.habit1.setBackgroundResource(R.drawable.settings_habit_1_default);
		this.habit2.setBackgroundResource(R.drawable.settings_habit_2_default);

		sex = NONE;
		weight = 0.0f;
		height = 0.0f;
		birthday = DEFAULT_BIRTHDAY;
		age = DEFAULT_AGE;
		goalScale = getCalorieScaleFromAge(age);
		habit = HABIT_1;
		bodyShape = NONE;

		this.resetCalorieScale();
	}

	/**
	 * 完成测量，进入首页
	 */
	private void complete() {
		// Saves off the UI thread. onPreExecute shows a progress dialog, doInBackground calls the
		// mediator, and onPostExecute closes the dialog and, on success, leaves according to the
		// origin. On failure the user stays on the BMI page and can press complete again.
		new AsyncTask<Object, String, Boolean>() {
			@Override
			protected void onPreExecute() {
				MCProgress.show(R.string.common_submitting, context);
			}

			protected Boolean doInBackground(Object... params) {
				try {
					// Visitors also save the step goal; registered users send only the body data.
					// Weight and height are rounded as the bubbles show them, so 69.9 kg is sent as 70.
					if (userMediator.isVisitor()) {
						userMediator.visitorSaveData(sex, birthday,
								Math.round(weight), Math.round(height), goal);
					} else {
						userMediator.updateMeasureData(sex, birthday,
								Math.round(weight), Math.round(height));
					}
				} catch (MCException e) {
					e.printStackTrace();
					// The failure message goes through publishProgress so that onProgressUpdate
					// shows the toast on the UI thread.
					this.publishProgress(e.getMessage());
					return false;
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				MCToast.show(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				MCProgress.dismiss();
				// From register or add-info the home screen opens; from settings the caller gets
				// RESULT_OK. With any other origin the activity stays open after the dialog
				// closes.
				if (result) {
					switch (from) {
					case FROM_REGISTER:
					case FROM_ADD_INFO:
						startActivity(new Intent(context, HomeActivity.class));
						finish();
						break;
					case FROM_SETTING:
						setResult(Activity.RESULT_OK);
						finish();
						break;
					}
				}
			}
		}.execute();

	}

	/**
	 * 根据身高体重计算BMI
	 * 
	 * @param weight
	 *            单位:KG
	 * @param height
	 *            单位:厘米
	 * @return BMI
	 */
	private float getBMI(float weight, float height) {
		// Weight in kg divided by the square of the height in metres: 50 kg and 165 cm give 50 /
		// 2.7225 = 18.4, which is shape 0.
		float hOfM = height / 100f;
		return weight / (hOfM * hOfM);
	}

	/* 滑动界面中的控件 */
	public void moveView(View view, Point point) {
		// Offsets are measured from the view's laid-out position, which MyAnimationListener
		// updates when each move ends.
		float startx = view.getLeft();
		float starty = view.getTop();
		float dstx = point.x;
		float dsty = point.y;
		float offsetx = dstx - startx;
		float offsety = dsty - starty;

		TranslateAnimation transAnim = new TranslateAnimation(0, offsetx, 0,
				offsety);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		transAnim.setInterpolator(interpolator);
		transAnim.setDuration(500);
		transAnim.setRepeatCount(0);
		// The listener commits the end point, so the view keeps its place after the animation.
		MyAnimationListener listener = new MyAnimationListener(this, view,
				(int) dstx, (int) dsty);
		transAnim.setAnimationListener(listener);
		view.startAnimation(transAnim);
	}

	public void moveView(View view, Point point, long duration) {
		float startx = view.getLeft();
		float starty = view.getTop();
		float dstx = point.x;
		float dsty = point.y;
		float offsetx = dstx - startx;
		float offsety = dsty - starty;

		TranslateAnimation transAnim = new TranslateAnimation(0, offsetx, 0,
				offsety);
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		transAnim.setInterpolator(interpolator);
		transAnim.setDuration(duration);
		transAnim.setRepeatCount(0);
		MyAnimationListener listener = new MyAnimationListener(this, view,
				(int) dstx, (int) dsty);
		transAnim.setAnimationListener(listener);
		view.startAnimation(transAnim);
	}

	@Override
	public void onScrollChanged(MagicHorizontalScrollView view, int l, int t,
			int oldl, int oldt) {
		MCLog.i(TAG, "onScrollChanged");
		// Converts the ruler offset to a weight, the inverse of the mapping in gotoPageWeight.
		// Offset 603 on a 2716 px ruler gives 180 * 0.222 + 30 = 69.96, shown as 70; the unrounded
		// value is kept in weight.
		if (view == weightScrollView) {
			weightScrollView.scrollTo(l, t);
			float total = 180.0f;
			float scale = (float) l
					/ DensityUtil.dip2px(this, WEIGHT_SCROLLVIEW_LEN);
			weight = total * scale + WEIGHT_SCALE_MIN;
			MCLog.i(TAG, "weight = " + weight);
			String str = String.valueOf(Math.round(weight));
			switch (sex) {
			case FEMALE:
				this.tvValueFemale.setText(str);
				this.tvValueFemale.invalidate();
				break;
			case MALE:
				this.tvValueMale.setText(str);
				this.tvValueMale.invalidate();
				break;
			}
		}
	}

	@Override
	public void onScrollChanged(MagicVerticalScrollView view, int l, int t,
			int oldl, int oldt) {
		MCLog.i(TAG, "onScrollChanged");
		// Converts the offset to a height, the inverse of gotoPageHeight: t = 981 at 0.0662 cm per
		// px gives 240 - 64.9 = 175.1, shown as 175.
		if (view == heightScrollView) {
			heightScrollView.scrollTo(l, t);
			float total = 150.0f;
			float scale = total
					/ DensityUtil.dip2px(this, HEIGHT_SCROLLVIEW_LEN);
			height = HEIGHT_SCALE_MAX - t * scale;
			MCLog.i(TAG, "height = " + height);
			String str = String.valueOf(Math.round(height));
			switch (sex) {
			case FEMALE:
				this.tvValueFemale.setText(str);
				this.tvValueFemale.invalidate();
				break;
			case MALE:
				this.tvValueMale.setText(str);
				this.tvValueMale.invalidate();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Numeric wheel adapter with size-20 sans-serif text. The fourth constructor argument is
	 * stored in currentValue, and currentItem records the last index handed out by getItem.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	// 根据年龄选择运动量刻度的等级
	private int getCalorieScaleFromAge(int age) {
		// Scale row by age: 0 to 12 and 60 or over give 0, 13 to 19 and 41 to 59 give 1, and 20 to
		// 40 gives 2. A negative age also gives 0, and the default age 25 gives row 2.
		int scale = 0;
		if (age < 0) {
		} else if (age >= 0 && age <= 12) {
		} else if (age >= 13 && age <= 19) {
			scale = 1;
		} else if (age >= 20 && age <= 40) {
			scale = 2;
		} else if (age >= 41 && age <= 59) {
			scale = 1;
		}
		return scale;
	}

	private Button nextButton;
	private Button prevButton;

	/**
	 * Sentinel shared by sex and bodyShape, meaning no choice has been made yet.
	 */
	private static final int NONE = -1;

	/**
	 * Page order used by performNext and performPrev; currPage holds the page now shown.
	 */
	private static final int PAGE_SEX = 1;
	private static final int PAGE_WEIGHT = 2;
	private static final int PAGE_HEIGHT = 3;
	private static final int PAGE_BIRTHDAY = 4;
	private static final int PAGE_HABIT = 5;
	private static final int PAGE_BMI = 6;
	private static final int PAGE_GOAL = 7;
	private int currPage = PAGE_SEX;

	/*
	 * PAGE_SEX界面定义
	 */
	private AbsoluteLayout sexContainer;

	private RelativeLayout femaleContainer;
	private RelativeLayout maleContainer;
	private Button femaleBodyButton;
	private Button maleBodyButton;
	private RelativeLayout sexSymbolBubbleFemale;
	private RelativeLayout sexSymbolBubbleMale;
	private RelativeLayout tvBubbleFemale;
	private RelativeLayout tvBubbleMale;
	private TextView tvValueFemale;
	private TextView tvUnitFemale;
	private TextView tvValueMale;
	private TextView tvUnitMale;
	/**
	 * These values are what complete() sends as the sex.
	 */
	private static final int MALE = 1;
	private static final int FEMALE = 0;
	private int sex = NONE;

	/*
	 * PAGE_WEIGHT界面定义
	 */
	private RelativeLayout weightContainer;
	private MagicHorizontalScrollView weightScrollView;
	/**
	 * Weight at scroll offset 0; the ruler covers 180 kg from here.
	 */
	private static final float WEIGHT_SCALE_MIN = 30;
	private static final float WEIGHT_SCALE_MAX = 200;
	// 水平水平滚动条的实际长度，单位为dp
	private static final float WEIGHT_SCROLLVIEW_LEN = 1358;
	/**
	 * Stays 0 until a sex is chosen, which sets a default.
	 */
	private float weight = 0.0f;

	/*
	 * PAGE_HEIGHT界面定义
	 */
	private RelativeLayout heightContainer;
	private MagicVerticalScrollView heightScrollView;
	private static final float HEIGHT_SCALE_MIN = 100;
	/**
	 * Height at scroll offset 0, the top of the ruler; larger offsets mean smaller heights.
	 */
	private static final float HEIGHT_SCALE_MAX = 240;
	// 垂直水平滚动条的实际长度，单位为dp
	private static final float HEIGHT_SCROLLVIEW_LEN = 1133;
	private float height = 0.0f;

	/**
	 * Initial birthday in epoch milliseconds, used until a stored birthday or the wheels replace
	 * it.
	 */
	private static final long DEFAULT_BIRTHDAY = 567964800000L;
	/**
	 * Assigned whenever a sex is chosen, independently of the birthday.
	 */
	private static final int DEFAULT_AGE = 25;

	private static final float DEFAULT_WEIGHT_FEMALE = 50.0f;
	private static final float DEFAULT_HEIGHT_FEMALE = 165.0f;

	private static final float DEFAULT_WEIGHT_MALE = 70.0f;
	private static final float DEFAULT_HEIGHT_MALE = 175.0f;

	/*
	 * PAGE_BIRTHDAY界面定义
	 */
	private RelativeLayout birthdayContainer;
	private WheelView yearView;
	private WheelView monthView;
	private WheelView dayView;
	/**
	 * Birthday in epoch milliseconds, set by initUserMeasure or the wheels and sent by complete().
	 */
	private long birthday = DEFAULT_BIRTHDAY;
	// 定义默认从哪年开始，到哪年结束
	private static final int DEF_YEAR = 1988;
	/**
	 * Year wheel range; index 0 is MIN_YEAR.
	 */
	private static final int MIN_YEAR = 1950;
	private static final int MAX_YEAR = 2013;
	private static final int DEF_MONTH = 1;
	private static final int DEF_DAY = 1;
	private int age = DEFAULT_AGE;

	/*
	 * PAGE_HABIT界面定义
	 */
	/* 习惯，0静，1中，2动 */
	private String[] habitBubbleText;
	private String[] habitDescText;
	private RelativeLayout habitContainer;
	private ImageView habit0;
	private ImageView habit1;
	private ImageView habit2;
	private TextView tvHabitDesc;
	private static final int HABIT_0 = 0;
	private static final int HABIT_1 = 1;
	private static final int HABIT_2 = 2;
	/**
	 * Stays on the middle habit until one is picked.
	 */
	private int habit = HABIT_1;

	/*
	 * PAGE_BMI界面定义
	 */
	private String[] bodyShapeText;
	private RelativeLayout bmiContainer;
	private TextView tvBMIValue;
	private TextView tvBMIShape;
	private ImageView bodyShape0;
	private ImageView bodyShape1;
	private ImageView bodyShape2;
	private ImageView bodyShape3;
	private ImageView bodyShape4;
	private ImageView bodyShape5;
	private ImageView bodyShapePointer;
	/**
	 * Indices into bodyShapeText and the left-to-right positions of the shape images.
	 */
	private static final int BODY_SHAPE_0 = 0;
	private static final int BODY_SHAPE_1 = 1;
	private static final int BODY_SHAPE_2 = 2;
	private static final int BODY_SHAPE_3 = 3;
	private static final int BODY_SHAPE_4 = 4;
	private static final int BODY_SHAPE_5 = 5;
	private int bodyShape = NONE;

	/*
	 * PAGE_GOAL
	 */
	private RelativeLayout stepContainer;// 运动量目标页面容器
	private RelativeLayout stepBubbleContainer;// 运动量目标数值泡泡容器
	private TextView stepBubbleValue;// 运动量目标数值文本控件
	// 竖着的矩形，Rect的坐标源，是相对于其父容器的位置，并不是屏幕上的位置
	private TextView stepRect;// 运动量显示矩形
	/**
	 * Parent-relative bounds of the goal rect, taken from its layout params.
	 */
	private int yRectViewTop;
	private int yRectViewBottom;
	private int rectTotalHeight;
	private TextView[] stepScaleViews;// 运动量各个级别
	private ImageView stepCover;// 运动量选择遮罩
	private ImageView stepPointer;// 运动量选择图标
	private ImageView stepRecommend;// 运动量推荐
	private int stepPointerDefaultTopmargin;
	private RelativeLayout stepScaleContainer;// 运动量按钮容器
	// 运动量刻度等级，即Constant.STEP_SCALE的行下标
	private static final int goalScaleDefault = 1;
	/**
	 * Row index into Constant.STEP_SCALE, chosen by age when the goal page opens.
	 */
	private int goalScale = goalScaleDefault;
	/**
	 * The goal value, set by a scale drag or, when leaving the BMI page, from the middle column of
	 * the age row; only the visitor save sends it.
	 */
	private int goal;

	/*
	 * 按钮容器
	 */
	private RelativeLayout btnContainer;

	/**
	 * Figure positions for each page. The Y values, and the X values for the sex, height and BMI
	 * pages, go through DensityUtil.dip2px.
	 */
	public static float FEMALE_PAGE_SEX_POSITION_X = -70;
	public static float FEMALE_PAGE_SEX_POSITION_Y = 30;
	public static float MALE_PAGE_SEX_POSITION_X = 70;
	public static float MALE_PAGE_SEX_POSITION_Y = 30;
	public static float PAGE_WEIGHT_POSITION_X = 0;
	public static float PAGE_WEIGHT_POSITION_Y = 40;
	public static float PAGE_HEIGHT_POSITION_X = -25;
	public static float PAGE_HEIGHT_POSITION_Y = 55;
	public static float PAGE_BIRTHDAY_POSITION_X = 0;
	public static float PAGE_BIRTHDAY_POSITION_Y = 40;
	public static float PAGE_BMI_POSITION_X = -80;
	public static float PAGE_BMI_POSITION_Y = 40;
	public static float PAGE_HABIT_POSITION_X = 0;
	public static float PAGE_HABIT_POSITION_Y = 40;

	/**
	 * The chosen figure's container, set in gotoPageWeight. Every later move uses it, so the
	 * weight page must be reached first.
	 */
	private View viewToMove;

	private TextView titleView;

	/**
	 * The back key finishes the activity from any page instead of stepping back through the
	 * wizard.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.performBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow also closes the activity.
		if (item.getItemId() == android.R.id.home) {
			this.performBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Starts page tracking; onPause ends it, so each visit is counted once.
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
