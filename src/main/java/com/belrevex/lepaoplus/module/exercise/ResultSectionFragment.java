/*
 * Shows the per-section pace breakdown of the exercise held by the sport mediator as a striped
 * list. onCreate copies that exercise's paces into a list owned by the fragment and builds the
 * adapter before any view exists, so onCreateView only inflates the layout and attaches the
 * adapter. Each row shows the section distance, its pace, and the change from the previous
 * section, which is derived on first display when none is stored. onResume and onPause send page
 * timing and a click event to analytics.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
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

public class ResultSectionFragment extends Fragment {
	private static final String TAG = "DetailSectionFragment";
	private View rootView;
	private Activity context;
	private ListView listView;
	private ResultSectionAdapter adapter;
	private Exercise exercise;
	private List<ExercisePace> exercisePaces = new ArrayList<ExercisePace>();
	
	/**
	 * Keeps the activity so onResume can pass it to the analytics event call.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExerciseMediator sportMediator = (ExerciseMediator) MediatorManager
				.getInstance(this.getActivity()).get(
						"SportMediator");
		// addAll needs getExercisePaces() to return a non-null collection; because the paces are
		// copied into a separate list, later adds or removals on the exercise's own list do not
		// reach the adapter.
		exercise = sportMediator.getExercise();
		exercisePaces.addAll(exercise.getExercisePaces());
		adapter = new ResultSectionAdapter(getActivity(),exercisePaces);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_result_section, container, false);
		listView = (ListView) rootView.findViewById(R.id.section_list);
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onEvent(context, "clickFenDuan");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	/**
	 * Binds one ExercisePace per row from the list it is given; even positions get a white
	 * background and odd ones gray, so row 0 is white, row 1 gray and row 2 white again.
	 */
	private class ResultSectionAdapter extends BaseAdapter {
		private Context context;
		private List<ExercisePace> data;
		
		public ResultSectionAdapter(Context context, List<ExercisePace> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// A new row only creates its holder here; the holder is attached to the view by
				// setTag after binding, and recycled rows read it back through getTag.
				convertView = LayoutInflater.from(context).inflate(R.layout.detail_section_list_item,null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.item_distance);
				viewHolder.fluctuationPace = (TextView) convertView.findViewById(R.id.item_float_pace);
				viewHolder.avgPace = (TextView) convertView.findViewById(R.id.item_avg_pace);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position % 2 == 0) {
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				viewHolder.layout.setBackgroundColor(getResources().getColor(R.color.gray_eef0f7));
			}
			ExercisePace exercisePace = data.get(position);
			MCLog.i(TAG, "exercisePace = " + exercisePace);
			if(exercisePace!=null){
			// The distance is divided by 1000 before one-decimal formatting, so 1500 is passed on
			// as 1.5.
			viewHolder.distance.setText(Utils.formatDecimal1(exercisePace.getDistance() / 1000.00));
			viewHolder.avgPace.setText(TimeUtil.formatPace(exercisePace.getPace()));
			// Derive the change against the previous section when none was stored
			if(position>0&&exercisePace.getFluctuationPace()==0){
				// The result is written back into the model, so later bindings of this row reuse
				// it. Example: a previous pace of 300 and a current one of 320 give 20, shown with
				// an up arrow; a current pace of 280 gives -20, shown as 20 with a down arrow. Row
				// 0 keeps whatever value it stored.
				exercisePace.setFluctuationPace(exercisePace.getPace()-data.get(position-1).getPace());
			}
			// The sign picks the marker: positive shows ↑, zero shows two spaces in its place, and
			// negative shows the absolute value followed by ↓.
			if(exercisePace.getFluctuationPace()>0){
				viewHolder.fluctuationPace.setText(TimeUtil.formatPace(exercisePace.getFluctuationPace())+" ↑");
			}else if(exercisePace.getFluctuationPace()==0){
				viewHolder.fluctuationPace.setText(TimeUtil.formatPace(exercisePace.getFluctuationPace())+"  ");
			}else{
				viewHolder.fluctuationPace.setText(TimeUtil.formatPace(Math.abs(exercisePace.getFluctuationPace()))+" ↓");
			}
			}
			convertView.setTag(viewHolder);
			return convertView;
		}
		
	}
	
	class ViewHolder {
		LinearLayout layout;
		TextView distance;
		TextView fluctuationPace;
		TextView avgPace;
	}
	

}
