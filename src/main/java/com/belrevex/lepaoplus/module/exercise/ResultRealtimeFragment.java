/*
 * Shows the exercise's average altitude and average speed beside a realtime chart, all read from
 * the exercise held by the mediator. onCreate fetches the exercise, onCreateView inflates the
 * layout and calls refreshView, and onResume/onPause report page analytics.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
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
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class ResultRealtimeFragment extends Fragment{

    private static final String TAG = "ResultRealtimeFragment";

    private View rootView;

    private Activity context;

    private RealtimeChart realtimeChart;

    private Exercise exercise;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExerciseMediator sportMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get("SportMediator");
        exercise = sportMediator.getExercise();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.fragment_result_realtime, container, false);
         realtimeChart = (RealtimeChart)rootView.findViewById(R.id.realtime_chart);
         refreshView();
		return rootView;
	}

    /**
     * Needs rootView, realtimeChart and exercise already set, so it is valid only after
     * onCreateView has inflated the layout. The chart is initialised before updateEnd is applied.
     */
    public void refreshView(){
        TextView avgAltitudeView = (TextView) rootView.findViewById(R.id.avg_altitude_value);
        TextView avgSpeedView = (TextView) rootView.findViewById(R.id.avg_speed_value);
        avgAltitudeView.setText(Utils.formatAltitude(exercise.getAvgAltitude()));
        avgSpeedView.setText(Utils.formatDecimal2(exercise.getAvgSpeed()));

        realtimeChart.init(exercise);
        realtimeChart.updateEnd(exercise);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Logs a click event on every resume, in addition to the page start.
        MobclickAgent.onEvent(context, "clickShiShi");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
