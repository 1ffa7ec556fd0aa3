/*
 * Lists the pace of each section of the current exercise. The finished paces from getExercisePaces
 * come first, and the current pace is the last row. exercisePaces is one list object, held both
 * here and by the adapter. refreshView therefore refills it in place and notifies the adapter, and
 * replacing the list would leave the adapter showing stale data. Each row shows the distance in
 * kilometres with one decimal, the average pace, and the pace fluctuation with an up or down
 * arrow. Rows alternate between white and grey backgrounds.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExercisePace;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailSectionFragment extends Fragment {
	private static final String TAG = "DetailSectionFragment";
	private View rootView;
	private DetailSectionAdapter adapter;
	private Exercise exercise;
	private ListView listView;
	/**
	 * The same object is handed to the adapter, so it must only be changed in place.
	 */
	private List<ExercisePace> exercisePaces = new ArrayList<ExercisePace>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExerciseMediator sportMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get("SportMediator");
		exercise = sportMediator.getExercise();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_detail_section, container, false);
		exercisePaces.addAll(exercise.getExercisePaces());
		// The current pace is appended even when it is null. The adapter shows placeholders for a
		// null row.
		exercisePaces.add(exercise.getCurrentExercisePace());
		adapter = new DetailSectionAdapter(getActivity(), exercisePaces);
		listView = (ListView) rootView.findViewById(R.id.section_list);
		listView.setAdapter(adapter);
		// refreshView clears the list before refilling it. The rows added just above, and any left
		// over from an earlier view of this fragment, therefore don't pile up as duplicates.
		refreshView();
		return rootView;
	}

	/**
	 * Needs rootView from onCreateView. The last row is the current pace, which may be null; a
	 * null row shows the "--" placeholder.
	 */
	public void refreshView() {
		TextView timeView = (TextView) rootView.findViewById(R.id.time);
		timeView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));
		// Clearing and refilling keeps the list's identity, which the adapter depends on.
		exercisePaces.clear();
		exercisePaces.addAll(exercise.getExercisePaces());
		exercisePaces.add(exercise.getCurrentExercisePace());
		adapter.notifyDataSetChanged();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * Caches a row's child views. It is stored as the row's tag so that recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		LinearLayout layout;
		TextView distance;
		TextView fluctuationPace;
		TextView avgPace;
	}
	
	private class DetailSectionAdapter extends BaseAdapter {
		private Context context;
		private List<ExercisePace> data;

		public DetailSectionAdapter(Context context, List<ExercisePace> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_section_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				viewHolder.fluctuationPace = (TextView) convertView.findViewById(R.id.item_float_pace);
				viewHolder.avgPace = (TextView) convertView.findViewById(R.id.item_avg_pace);
			} else {
				// A recycled row always carries the holder that was set as its tag below.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Even positions are white and odd positions grey, so row 0 is white, row 1 grey, row
			// 2 white.
			if(position % 2 == 0){
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.gray_eef0f7));
			}
			ExercisePace exercisePace = data.get(position);
			MCLog.i(TAG, "exercisePace = "+exercisePace);
			if (exercisePace != null) {
				// The distance is divided by 1000 and shown with one decimal, so 1500 shows as
				// 1.5.
				viewHolder.distance.setText(Utils.formatDecimal1(exercisePace.getDistance() / 1000.0));
				viewHolder.avgPace.setText(TimeUtil.formatPace(exercisePace.getPace()));
				viewHolder.fluctuationPace.setText(TimeUtil.formatPace(exercisePace.getPace()));
				// A positive fluctuation gets an up arrow.
				if(exercisePace.getFluctuationPace() > 0){
					viewHolder.fluctuationPace.setText(TimeUtil.formatPace(exercisePace.getFluctuationPace()) + " \u2191");
				} else if(exercisePace.getFluctuationPace() == 0){
					viewHolder.fluctuationPace.setText(TimeUtil.formatPace(exercisePace.getFluctuationPace()) + "  ");
				} else {
					// A negative value shows its magnitude with a down arrow, so -20 shows as
					// formatPace(20) followed by the arrow.
					viewHolder.fluctuationPace.setText(TimeUtil.formatPace(Math.abs(exercisePace.getFluctuationPace())) + " \u2193");
				}
			} else {
				// A recycled row would otherwise keep the texts of the pace it showed before.
				viewHolder.distance.setText(R.string.text_default);
				viewHolder.avgPace.setText(R.string.text_default);
				viewHolder.fluctuationPace.setText(R.string.text_default);
			}
			// The tag is set on every call, for new rows as well as recycled ones.
			convertView.setTag(viewHolder);
			return convertView;
		}
	}
}
