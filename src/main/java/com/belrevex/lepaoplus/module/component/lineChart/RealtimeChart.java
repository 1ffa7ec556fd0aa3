/*
 * Draws a live, horizontally scrolling two-line chart of an exercise, with x in whole seconds:
 * altitude as a filled gray line on the left axis and speed as an orange line on the right axis.
 * init loads every existing item once after an origin point. update appends only the newest item
 * on each call. updateEnd appends the newest item only when its second count is not a multiple of
 * DRAW_TIME_INTERVAL. After each of these, the axis maxima grow if needed, the six labels per side
 * are rewritten, both y ranges are rescaled, and the view scrolls to the right end unless the user
 * is touching it.
 */
package com.belrevex.lepaoplus.module.component.lineChart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseItem;

import java.util.ArrayList;
import java.util.List;

public class RealtimeChart extends RelativeLayout {
	private static final String TAG = "RealtimeChart";
	public final static int BOTTOM_LABEL_TIME_INTERVAL = 60; // bottom label时间间隔(秒)
	public final static int DRAW_TIME_INTERVAL = 10; // 绘制时间间隔(秒)
	/**
	 * There are six labels per side with a step of max/(SIDE_LABEL_COUNT - 1); with maxLeft 100
	 * they read 0, 20, 40, 60, 80, 100.
	 */
	public final static float SIDE_LABEL_COUNT = 6;
	public final static float X_AXIS_OFFSET = 15; // x坐标轴范围增量
	private LineGraph lg;
	private List<TextView> leftLabelViews;
	private List<TextView> rightLabelViews;
	private Line lineLeft;
	private Line lineRight;
	/**
	 * The maxima only ever grow, so the axes never show less than 0–100 altitude and 0–10 speed.
	 */
	private float maxLeft = 100; // 左侧标签最大值
	private float maxRight = 10; // 右侧标签最大值
	private Context context;

	private RealtimeHorizontalScrollView hScrollview;

	public RealtimeChart(Context context) {
		this(context, null);
	}

	public RealtimeChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RealtimeChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.realtime_chart, this);
		hScrollview = (RealtimeHorizontalScrollView) findViewById(R.id.h_scrollview);
		initViews();
	}

	private void initViews() {
		TextView leftLabel1 = (TextView) findViewById(R.id.left_label_1);
		TextView leftLabel2 = (TextView) findViewById(R.id.left_label_2);
		TextView leftLabel3 = (TextView) findViewById(R.id.left_label_3);
		TextView leftLabel4 = (TextView) findViewById(R.id.left_label_4);
		TextView leftLabel5 = (TextView) findViewById(R.id.left_label_5);
		TextView leftLabel6 = (TextView) findViewById(R.id.left_label_6);

		// The list is filled in reverse, so index 0 holds label 6; in updateLabels label 6
		// therefore gets 0 and label 1 gets the maximum.
		leftLabelViews = new ArrayList<TextView>();
		leftLabelViews.add(leftLabel6);
		leftLabelViews.add(leftLabel5);
		leftLabelViews.add(leftLabel4);
		leftLabelViews.add(leftLabel3);
		leftLabelViews.add(leftLabel2);
		leftLabelViews.add(leftLabel1);

		TextView rightLabel1 = (TextView) findViewById(R.id.right_label_1);
		TextView rightLabel2 = (TextView) findViewById(R.id.right_label_2);
		TextView rightLabel3 = (TextView) findViewById(R.id.right_label_3);
		TextView rightLabel4 = (TextView) findViewById(R.id.right_label_4);
		TextView rightLabel5 = (TextView) findViewById(R.id.right_label_5);
		TextView rightLabel6 = (TextView) findViewById(R.id.right_label_6);

		rightLabelViews = new ArrayList<TextView>();
		rightLabelViews.add(rightLabel6);
		rightLabelViews.add(rightLabel5);
		rightLabelViews.add(rightLabel4);
		rightLabelViews.add(rightLabel3);
		rightLabelViews.add(rightLabel2);
		rightLabelViews.add(rightLabel1);

		// 画笔
		lineRight = new Line();
		lineRight.setColor(Color.parseColor("#FF9932"));
		lineLeft = new Line();
		lineLeft.setColor(Color.parseColor("#7E8289"));
		// The fill uses the line's gray plus an alpha byte, so the area under the altitude line is
		// partly transparent.
		lineLeft.setFillBelowColor(Color.parseColor("#B37E8289"));
		lineLeft.setFillBelow(true);

		lg = (LineGraph) findViewById(R.id.linegraph);
		lg.setLines(lineLeft, lineRight);
		lg.setTextColor(Color.GRAY);
		lg.setShowBottomLabel(true);// 默认显示bottom label

		// Draws the empty graph with the default ranges before any data arrives.
		updateLineGraph();

	}

	public void init(Exercise exercise) {
		List<ExerciseItem> exerciseItens = exercise.getExerciseItems();

		// Both lines start at (0, 0). Calling init twice would add a second origin and repeat
		// every item, so it belongs before any update call.
		lineRight.addPoint(new LinePoint(0, 0));
		lineLeft.addPoint(new LinePoint(0, 0));

		for (int i = 0; i < exerciseItens.size(); i++) {
			ExerciseItem exerciseItem = exerciseItens.get(i);
			// Item time is in milliseconds; integer division truncates it to whole seconds, e.g.
			// 65 999 ms becomes 65.
			int time = (int) (exerciseItem.getTime() / 1000);
			LinePoint pointOfLineRight = new LinePoint(time, (float) exerciseItem.getSpeed());
			LinePoint pointOfLineLeft = new LinePoint(time, (float) exerciseItem.getAltitude());

			lineRight.addPoint(pointOfLineRight);
			lineLeft.addPoint(pointOfLineLeft);

			// 增加最大值
			if (exerciseItem.getAltitude() > maxLeft) {
				// The stored maximum is truncated to an int: an altitude of 123.7 sets maxLeft to
				// 123, slightly below the plotted point.
				maxLeft = (int) exerciseItem.getAltitude();
			}
			if (exerciseItem.getSpeed() > maxRight) {
				maxRight = (int) exerciseItem.getSpeed();
			}
		}

		updateLabels();
		updateLineGraph();
		// scroll to end
		updateScrollPosition();
	}

	/**
	 * 更新数据
	 */
	public void update(Exercise exercise) {
		List<ExerciseItem> exerciseItens = exercise.getExerciseItems();
		// An empty item list adds no point but still refreshes the labels, ranges and scroll
		// position.
		if (exerciseItens.size() > 0) {
			ExerciseItem exerciseItem = exerciseItens.get(exerciseItens.size() - 1);

			int time = (int) (exerciseItem.getTime() / 1000);

			LinePoint pointOfLineRight = new LinePoint(time, (float) exerciseItem.getSpeed());
			LinePoint pointOfLineLeft = new LinePoint(time, (float) exerciseItem.getAltitude());
			lineRight.addPoint(pointOfLineRight);
			lineLeft.addPoint(pointOfLineLeft);

			// 增加最大值
			if (exerciseItem.getAltitude() > maxLeft) {
				maxLeft = (int) exerciseItem.getAltitude();
			}
			if (exerciseItem.getSpeed() > maxRight) {
				maxRight = (int) exerciseItem.getSpeed();
			}
		}
		updateLabels();
		updateLineGraph();
		updateScrollPosition();
	}

	/**
	 * 更新结束最后一个位置时的数据,没有10的倍数不绘制,结束时运动时间一般很难达到x秒的倍数
	 */
	public void updateEnd(Exercise exercise) {
		List<ExerciseItem> exerciseItens = exercise.getExerciseItems();

		// For example, a last item at 125 s is appended, while one at 120 s is not.
		if (exerciseItens.size() > 0
				&& !(exerciseItens.get(exerciseItens.size() - 1).getTime() / 1000 % DRAW_TIME_INTERVAL == 0)) {
			ExerciseItem exerciseItem = exerciseItens.get(exerciseItens.size() - 1);
			int time = (int) (exerciseItem.getTime() / 1000);
			LinePoint pointOfLineRight = new LinePoint(time, (float) exerciseItem.getSpeed());
			LinePoint pointOfLineLeft = new LinePoint(time, (float) exerciseItem.getAltitude());
			lineRight.addPoint(pointOfLineRight);
			lineLeft.addPoint(pointOfLineLeft);

			// 增加最大值
			if (exerciseItem.getAltitude() > maxLeft) {
				maxLeft = (int) exerciseItem.getAltitude();
			}
			if (exerciseItem.getSpeed() > maxRight) {
				maxRight = (int) exerciseItem.getSpeed();
			}
		}

		updateLabels();
		updateLineGraph();
		updateScrollPosition();
	}

	/**
	 * 更新侧边label刻度
	 */
	private void updateLabels() {
		for (int i = 0; i < SIDE_LABEL_COUNT; i++) {
			// The value is truncated after scaling: with maxRight 12 the labels read 0, 2, 4, 7,
			// 9, 12.
			leftLabelViews.get(i).setText(String.valueOf((int) (i * maxLeft / (SIDE_LABEL_COUNT - 1))));
			rightLabelViews.get(i).setText(String.valueOf((int) (i * maxRight / (SIDE_LABEL_COUNT - 1))));
		}
	}

	/**
	 * 更新折线图显示信息
	 */
	private void updateLineGraph() {
		// The range top is max*6/5, one step above the top label; with maxLeft 100 the axis runs
		// to 120 while the labels stop at 100.
		lg.setRangeYLeft(0, maxLeft * SIDE_LABEL_COUNT / (SIDE_LABEL_COUNT - 1)); // 这里特殊处理了一下,比例会好看一些
		lg.setRangeYRight(0, maxRight * SIDE_LABEL_COUNT / (SIDE_LABEL_COUNT - 1));
		lg.update();
	}

	/**
	 * 显示最新的时刻
	 */
	private void updateScrollPosition() {
		// Auto-scroll is skipped during a touch so a manual drag is not overridden. Scrolling to
		// the graph width is clamped by HorizontalScrollView to the rightmost position.
		if (!hScrollview.isTouching()) {
			hScrollview.scrollTo(lg.getWidth(), 0);
		}
	}
}
