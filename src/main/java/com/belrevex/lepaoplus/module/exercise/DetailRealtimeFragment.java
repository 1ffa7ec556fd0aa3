/*
 * Shows live figures for the exercise kept by the "SportMediator" mediator: the formatted
 * duration, average altitude and average speed, plus a realtime chart. onCreate fetches the
 * Exercise once. onCreateView then inflates the layout, fills the texts and initialises the chart
 * from that object. After that the host calls refreshView, which reads the same Exercise again, so
 * the figures only change if the host keeps updating that object.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.component.lineChart.RealtimeChart;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class DetailRealtimeFragment extends Fragment {
	private static final String TAG = DetailRealtimeFragment.class.getSimpleName();
	private View rootView;
	private Exercise exercise;
	private RealtimeChart realtimeChart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExerciseMediator exerciseMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get("SportMediator");
		// Kept as a reference. Later refreshes read this object again instead of fetching a new
		// one.
		exercise = exerciseMediator.getExercise();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_detail_realtime, container, false);
		realtimeChart = (RealtimeChart) rootView.findViewById(R.id.realtime_chart);
		initView();
		return rootView;
	}

	private void initView() {
		updateCommonViews();
		// The chart is initialised from the current exercise before any update reaches it.
		realtimeChart.init(exercise);
	}

	/**
	 * Needs onCreateView to have run, since it reads rootView and the chart. Text refreshes on
	 * every call, but the chart only when the duration in whole seconds is a multiple of 10.
	 */
	public void refreshView() {
		updateCommonViews();
		// Duration is in milliseconds. 20000 gives 20 seconds, 20 % 10 is 0, and the chart
		// updates. 21500 gives 21 seconds, and the chart is skipped.
		if(exercise.getDuration() / 1000 % 10 == 0){
			realtimeChart.update(exercise);
		}
	}

	/**
	 * The views are looked up on every call instead of being cached, so this works whenever
	 * rootView exists.
	 */
	private void updateCommonViews() {
		/* 更新运动时间 */
		TextView timeView = (TextView) rootView.findViewById(R.id.time);
		/* 海拔的平均值 */
		TextView avgAltitudeView = (TextView) rootView.findViewById(R.id.avg_altitude_value);
		/* 运动平均速度 */
		TextView avgSpeedView = (TextView) rootView.findViewById(R.id.avg_speed_value);

		timeView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));
		avgAltitudeView.setText(Utils.formatAltitude(exercise.getAvgAltitude()));
		avgSpeedView.setText(Utils.formatDecimal2(exercise.getAvgSpeed()));
	}
	
	/**
	 * Page tracking for analytics, started here and ended in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
