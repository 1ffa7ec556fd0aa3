/*
 * Draws a ring progress indicator over the bounds of a given ImageView. It paints a faint full
 * circle, then a white arc whose sweep follows progress against maxProgress, then centered text
 * chosen by sportType. Progress is either set directly or animated by the inner engine: a Timer
 * posts a message every mTimerInterval ms to a Handler, which moves progress by a fixed step,
 * redraws, and stops once the goal is reached or passed. diameter should be set before drawing
 * because it sizes the stroke and text, and sportType and desc must be non-null for onDraw.
 */
package com.belrevex.lepaoplus.module.component.progressBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.belrevex.lepaoplus.util.Utils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CircleProgressBar extends View {
	private static final String TAG = "CircleProgressBar";
	private Context context;
	/**
	 * 字体的颜色
	 */
	private final String TEXT_COLOR = "#24ABA9";
	private final String TEXT_CENTER_COLOR = "#FFFFFF";
	/**
	 * 总进度
	 */
	private float maxProgress = 100;
	/**
	 * Percentage label built in onDraw, such as "25%"; getPre returns the part before the percent
	 * sign.
	 */
	private String baifenbi;
	/**
	 * Shown in the center in place of the numeric progress when sportType is empty.
	 */
	private String dataStr;
	private String desc;
	private String sportType;
	/**
	 * 用于设置的当前进度
	 */
	private float progress = 0;
	/**
	 * 圆环的宽度
	 */
	private float progressStrokeWidth = 20;
	RectF oval;// 用于定义的圆弧的形状和大小的界限
	Paint paint;
	/**
	 * Scales the drawing: onDraw uses diameter / 7.3 as its size base, so a diameter of 730 gives
	 * a base of 100, a ring stroke of 25 and main text of 150.
	 */
	private int diameter;
	/**
	 * Its layout bounds are read on every draw and become the ring's oval, so the ring follows the
	 * image's position and size.
	 */
	private ImageView circleImageView;

	/**
	 * The engine is created here, so getmCartoomEngine never returns null.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs,
			ImageView circleImageView) {
		super(context, attrs);
		this.context = context;
		this.circleImageView = circleImageView;
		/**
		 * 标准圆的左和右边的界限
		 */
		oval = new RectF();
		paint = new Paint();
		mCartoomEngine = new CartoomEngine();
	}

	private CartoomEngine mCartoomEngine;

	/**
	 * 控制动画效果
	 */
	public class CartoomEngine {
		/**
		 * Message code the timer task sends; the handler ignores every other code.
		 */
		private static final int TIMER_ID = 16;
		public float goalProgress;
		private float add;

		public boolean getmBCartoom() {
			return mBCartoom;
		}

		/**
		 * True while an animation runs; startCartoom ignores new requests while it is set, and the
		 * handler only steps progress while it is true.
		 */
		private boolean mBCartoom = false;
		/**
		 * One Timer serves every animation: each start schedules a new task on it, and stopping
		 * cancels only that task.
		 */
		public Timer mTimer = new Timer();
		public float mSaveMax = 0;
		public int mTimerInterval = 50;
		public float mCurFloatProcess = 0;
		public MyTimerTask mTimerTask;
		/**
		 * A Handler built with no Looper argument binds to the Looper of the thread that creates
		 * it, so progress changes and invalidate run there rather than on the Timer thread.
		 */
		public Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CartoomEngine.TIMER_ID:
					if (mBCartoom) {
						if (mCurFloatProcess > 0
								&& progress == mCurFloatProcess) {
							progress = mCurFloatProcess;
						}
						progress += add;
						boolean stopFlag = false;
						// For example, counting down from 80 to 20 gives a negative add, and the
						// animation stops on the first tick where progress is 20 or less.
						if (add >= 0 && progress >= goalProgress) {
							stopFlag = true;
						}
						if (add < 0) {
							if (goalProgress >= progress) {
								stopFlag = true;
							}
						}
						if (stopFlag) {
							// Snapping to the goal hides any overshoot.
							mCurFloatProcess = goalProgress;
							progress = goalProgress;
							// stopCartoom only cancels while mBCartoom is true, so the flag is
							// cleared after the call.
							stopCartoom();
							mBCartoom = false;
						}
						invalidate();
					}
					break;
				default:
					break;
				}
			}
		};

		class MyTimerTask extends TimerTask {
			@Override
			public void run() {
				// Runs on the Timer's background thread and only posts a message, leaving all view
				// state to the handler's thread.
				Message msg = mHandler
						.obtainMessage(CartoomEngine.TIMER_ID);
				msg.sendToTarget();
			}
		}

		public synchronized void startCartoom(int time, float targetProgress) {
			if (time > 0 && !mBCartoom) {
				mBCartoom = true;
				mSaveMax = maxProgress;
				goalProgress = targetProgress;
				// With a 50 ms interval there are 20 ticks per second. For example, going from 0
				// to 80 with time 400 gives add = 20 * 80 / 400 = 4 per tick, which reaches 80
				// after 20 ticks. The step starts from the progress shown, also after setProgress.
				int timerCount = 1000 / mTimerInterval;
				// When the goal equals the current progress, add is 0, and the first tick stops
				// the animation because progress is already at the goal.
				add = timerCount * ((goalProgress - progress) / time);
				mTimerTask = new MyTimerTask();
				// The first tick comes after 5 ms, then one every 50 ms.
				mTimer.schedule(mTimerTask, 5, mTimerInterval);
			}
		}

		public synchronized void stopCartoom() {
			// Calling this while idle does nothing.
			if (mBCartoom && null != mTimerTask) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();
		canvas.drawColor(Color.TRANSPARENT);
		progressStrokeWidth = (float) (diameter / 7.3);

		paint.setAntiAlias(true);
		paint.setStrokeWidth((float) (progressStrokeWidth * 0.25));
		paint.setStyle(Paint.Style.STROKE);

		float zhijing = circleImageView.getRight() - circleImageView.getLeft();// 直径
		oval.set(circleImageView.getLeft(), circleImageView.getTop(),
				circleImageView.getRight(), circleImageView.getBottom());

		// angle is the unfilled part. With max 100 and progress 25, angle is 270, and the white
		// arc sweeps 90 degrees clockwise from 12 o'clock, which is -90.
		float angle = (maxProgress - progress) / maxProgress * 360;
		DecimalFormat df = new DecimalFormat("0.#");
		paint.setColor(Color.BLACK);
		paint.setAlpha(40);
		canvas.drawArc(oval, -90, 360, false, paint);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(0.5f, 0.5f, 0.5f, Color.GRAY);
		canvas.drawArc(oval, -90, 360 - angle, false, paint);

		/**
		 * 圆环中间部分
		 */
		String amount = null;
		// In kilometre mode the value is formatted by Utils.formatDecimal2. An empty type shows
		// dataStr, and any other type truncates progress to an int.
		if (sportType.equals("公里")) {
			amount = Utils.formatDecimal2(progress);
		} else if (sportType.equals("")){
			amount = dataStr;
		} else {
			amount = String.valueOf((int) progress);
		}
		// This replaces even dataStr: 123456 becomes 12.3456, which "0.#" formats as "12.3",
		// followed by the ten-thousand sign.
		if (progress > 100000) {
			amount = df.format(progress / 10000) + "万";
		}
		paint.setTextSize((float) (progressStrokeWidth * 1.5));
		// With no sport type the whole ring is repainted white, covering the progress arc drawn
		// above.
		if (sportType.equals("")) {
			paint.setAntiAlias(true);
			paint.setStrokeWidth((float) (progressStrokeWidth * 0.25));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);

			// oval定义的圆弧的形状和大小的界限
			oval.set(circleImageView.getLeft(), circleImageView.getTop(),
					circleImageView.getRight(), circleImageView.getBottom());
			canvas.drawArc(oval, -90, 360.0f, false, paint);// 进度环
		}

		if (sportType.equals("")) {
			float text_width = paint.measureText(desc);
			float text_wsp = px2dip(context, text_width);

			float text_text = paint.measureText(sportType);
			float text_tsp = px2dip(context, text_text);

			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(4);

			paint.setColor(Color.parseColor(TEXT_CENTER_COLOR));

			// Integer division: with height 600 the amount sits at 300 + 50 = 350 and desc at 300
			// - 60 = 240.
			float text_y2 = height / 2 + height / 12;
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize((float) (progressStrokeWidth * 0.9));
			canvas.drawText(amount, width / 2, text_y2, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize((float) (progressStrokeWidth * 0.65));
			float text_y3 = height / 2 - height / 10;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(desc, width / 2, text_y3, paint);
		} else {
			float text_width3 = paint.measureText(desc);
			float text_wsp3 = px2dip(context, text_width3);

			float text_text3 = paint.measureText(sportType);
			float text_tsp3 = px2dip(context, text_text3);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor(TEXT_CENTER_COLOR));
			float text_y4 = height / 2;
			paint.setTextAlign(Paint.Align.CENTER);

			paint.setTextSize((float) (progressStrokeWidth * 1.5));

			canvas.drawText(amount, width / 2, text_y4, paint);

			paint.setTextSize((float) (progressStrokeWidth * 0.8));

			paint.setTextSize((float) (progressStrokeWidth * 0.65));
			// desc is drawn height/5 above the amount, and the sport type height/6 below it.
			float text_y3 = text_y4 - this.getHeight() / 5;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(desc, width / 2, text_y3, paint);

			paint.setTextSize((float) (progressStrokeWidth * 0.65));
			float text_y5 = text_y4 + this.getHeight() / 6;
			canvas.drawText(this.getSportType(), width / 2, text_y5, paint);

			// The marker is decoded and scaled to a square of height/5 on every draw.
			Bitmap bitmap = BitmapUtil.readBitmap(context,
					R.drawable.home_circle_progress);

			bitmap = Bitmap.createScaledBitmap(bitmap, height / 5, height / 5,
					true);
			float x = 0;
			float y = 0;
			// This places the marker at the end of the arc: 0 degrees is the top and 90 the right.
			// With a diameter of 200 and a 90-degree sweep, x is +100 and y is 0. y is subtracted
			// below because screen y grows downward.
			x = (float) (zhijing / 2 * Math.sin(Math
					.toRadians(360 - angle)));
			y = (float) (zhijing / 2 * Math.cos(Math
					.toRadians(360 - angle)));
			// The bitmap is square, so half its height also centers it horizontally.
			x = oval.left + zhijing / 2 - bitmap.getHeight() / 2 + x;
			y = oval.top + zhijing / 2 - bitmap.getHeight() / 2 - y;

			paint.setAntiAlias(true);// 去锯齿
			paint.setFilterBitmap(true);// 对位图进行滤波处理

			paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.GRAY);
			// At zero progress neither the marker nor the percentage is drawn.
			if (progress != 0) {
				canvas.drawBitmap(bitmap, x, y, paint);
			}

			// 百分比
			baifenbi = df.format((360 - angle) / 360.0 * 100.0) + "%";

			paint.setTextSize(bitmap.getHeight() / 4.0f);
			// The text is still center-aligned from earlier, so this centers it on the marker,
			// slightly below the middle.
			x += bitmap.getHeight() / 2;
			y += bitmap.getHeight() / 1.8;
			paint.setColor(Color.parseColor(TEXT_COLOR));
			// 绘制百分比
			if (progress != 0) {
				canvas.drawText(baifenbi, x, y, paint);
			}

		}
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 91 px at density 3 gives 30.33 + 0.5, which truncates to 30.
		return (int) (pxValue / scale + 0.5f);
	}

	public String getPre() {
		// Returns "0" until a draw with a non-empty sport type has built the label.
		return baifenbi != null ? baifenbi.split("%")[0] : "0";
	}

	public float getMaxProgress() {
		return maxProgress;
	}

	public CartoomEngine getmCartoomEngine() {
		return mCartoomEngine;
	}

	public void setMaxProgress(float maxProgress) {
		this.maxProgress = maxProgress;
	}

	/**
	 * 用于直接设置当前的进度
	 * 
	 * @param count
	 */
	public void setProgress(int count) {
		// The next animation computes its step from this progress.
		this.progress = count;
		// invalidate must run on the UI thread; other threads use setProgressNotInUiThread.
		invalidate();
	}

	/**
	 * 在非UI线程设置进度
	 * 
	 * @param count
	 */
	public void setProgressNotInUiThread(int count) {
		this.progress = count;
		// postInvalidate queues the redraw on the UI thread, so this may be called from any
		// thread.
		postInvalidate();
	}

	/**
	 * 
	 * @param duration
	 *            动画时间
	 * @param goalProgress
	 *            目标
	 */
	public void startCartoom(int duration, float goalProgress, float maxProgress) {
		// The new maximum is kept even when the engine ignores the start because an animation is
		// already running.
		this.maxProgress = maxProgress;
		mCartoomEngine.startCartoom(duration, goalProgress);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSportType() {
		return sportType;
	}

	public void setSportType(String sportType) {
		this.sportType = sportType;
	}

	public int getDiameter() {
		return diameter;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
	}

	public String getDataStr() {
		return dataStr;
	}

	public void setDataStr(String dataStr) {
		this.dataStr = dataStr;
	}
	
}
