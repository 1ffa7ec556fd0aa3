/*
 * Feeds a history list that mixes month header rows with one row per exercise, held in a single
 * flat list of Item entries whose type field tells which kind each one is. Callers either append
 * pages with addExercises, which inserts a header only when the month changes, or replace
 * everything with updateExercises, which puts one header first. getItemViewType and
 * getViewTypeCount let the list recycle header and exercise views separately, and getView binds
 * each kind. Exercise rows show time, distance, duration, sync state, photo and weather markers,
 * and they report delete clicks to the callback by position.
 */
package com.belrevex.lepaoplus.module.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.module.component.swipeListView.SwipeListView;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseAdapter {
    /**
     * The two type values double as view-type indexes, so they must stay between 0 and
     * getViewTypeCount() minus one.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_ITEM = 0;
    private List<Item> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Month of the last header added by addExercises. It starts at 0, so the first non-empty call
     * adds a header for any month other than 0. updateExercises does not change it.
     */
    private int lastMonth;
    private HistoryAdapterCallback callback;
    /**
     * Rows show only the day of the month and the time, because the month and year appear in the
     * header above them.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d日 HH:mm", Locale.getDefault());
    private ExerciseMediator exerciseMediator;
    /**
     * Queried in getView to decide whether an unsynced row shows a progress bar or the not-synced
     * icon.
     */
    private HistoryFragment historyFragment;

    public HistoryAdapter(HistoryFragment historyFragment, Context context, HistoryAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
        this.mInflater = LayoutInflater.from(context);
        exerciseMediator = (ExerciseMediator) MediatorManager.getInstance().get(MediatorManager.SPORT_MEDIATOR);
        this.historyFragment = historyFragment;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Appends one page of exercises. For example, two calls with month 5 give one header followed
     * by both pages' rows, and a later call with month 4 adds a new header first. The header count
     * comes from conts rather than the list size, so a caller can pass the month's total. A null
     * or empty list changes nothing, not even the header.
     */
    public void addExercises(List<Exercise> exercises, int year, int month, int conts) {
        if (exercises == null || exercises.size() == 0) {
            return;
        }
        if (month != lastMonth) {
            Item item = new Item();
            item.type = TYPE_HEAD;
            Head head = new Head();
            head.monthYear = month + "月 " + year + "年";
            head.count = conts + "次";
            item.head = head;
            items.add(item);
            lastMonth = month;
        }
        for (int i = 0; i < exercises.size(); i++) {
            Item item = new Item();
            item.type = TYPE_ITEM;
            item.exercise = exercises.get(i);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with the given exercises under one header whose count is the list size, so
     * 3 exercises give a header reading 3次 followed by three rows. A null or empty list returns
     * before the clear, so the previous contents stay.
     */
    public void updateExercises(List<Exercise> exercises, int year, int month) {
        if (exercises == null || exercises.size() == 0) {
            return;
        }
        items.clear();
        for (int i = 0; i < exercises.size(); i++) {
            Item item = new Item();
            item.type = TYPE_ITEM;
            item.exercise = exercises.get(i);
            items.add(item);
        }
        Item item = new Item();
        item.type = TYPE_HEAD;
        Head head = new Head();
        head.monthYear = month + "月 " + year + "年";
        head.count = exercises.size() + "次";
        item.head = head;
        // The header is inserted at index 0 after the rows are added, which puts it above them.
        items.add(0, item);

        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns null only when the list is empty; any other out-of-range position throws from
        // List.get.
        return items.size() == 0 ? null : items.get(position);
    }

    public long getItemId(int position) {
        Item item = items.get(position);
        // Every header reports id 0; exercise rows report the exercise id, which is 0 or less for
        // rows that getView shows as unsynced.
        return item.type == TYPE_HEAD ? 0 : item.exercise.getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * convertView is only reused for rows of the same view type, so a holder built for a header
     * view never meets an exercise item, and the reverse also holds.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Item item = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            if (item.type == TYPE_HEAD) {
                convertView = mInflater.inflate(R.layout.history_item_head, null);
                viewHolder = new ViewHolder();
                viewHolder.monthYearView = (TextView) convertView.findViewById(R.id.month_year);
                viewHolder.countView = (TextView) convertView.findViewById(R.id.count);
            } else {
                convertView = mInflater.inflate(R.layout.history_item_content, null);
                viewHolder = new ViewHolder();
                viewHolder.dayTimeView = (TextView) convertView.findViewById(R.id.day_time);
                viewHolder.syncView = (ImageView) convertView.findViewById(R.id.not_synced);
                viewHolder.photoView = (ImageView) convertView.findViewById(R.id.photo);
                viewHolder.weatherView = (ImageView) convertView.findViewById(R.id.weather);
                viewHolder.distanceView = (TextView) convertView.findViewById(R.id.distance_value);
                viewHolder.durationView = (TextView) convertView.findViewById(R.id.duration_value);
                viewHolder.btnDelete = (Button) convertView.findViewById(R.id.delete);
                viewHolder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (item.type == TYPE_HEAD) {
            Head head = item.head;
            viewHolder.monthYearView.setText(head.monthYear);
            viewHolder.countView.setText(head.count);
        } else {
            // The parent must be a SwipeListView or this cast throws; the row is passed to its
            // recycle method together with its position before it is bound.
            SwipeListView swipeListView = (SwipeListView) parent;
            swipeListView.recycle(convertView, position);

            final Exercise exercise = item.exercise;
            viewHolder.dayTimeView.setText(simpleDateFormat.format(new Date(exercise.getCreateTime())));

            viewHolder.distanceView.setText(Utils.formatDistance(exercise.getDistance() / 1000.0));
            viewHolder.durationView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));
            // Exercises without a server id are not synced yet
            if (exercise.getId() > 0) {
                viewHolder.syncView.setVisibility(View.INVISIBLE);
                viewHolder.progressBar1.setVisibility(View.INVISIBLE);
            } else {
                if (historyFragment.isSyncing()) {
                    viewHolder.progressBar1.setVisibility(View.VISIBLE);
                    viewHolder.syncView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.progressBar1.setVisibility(View.INVISIBLE);
                    viewHolder.syncView.setVisibility(View.VISIBLE);
                }
            }
            // getExercisePhotos() must not return null; the icon only marks that at least one
            // photo exists.
            if (exercise.getExercisePhotos().size() == 0) {
                viewHolder.photoView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.photoView.setVisibility(View.VISIBLE);
            }
            // Only the five listed weather constants set an image; any other value leaves the
            // image view as it was.
            switch (exercise.getWeatherType()) {
                case Constant.WEATHER_SUNNY:
                    viewHolder.weatherView.setImageResource(R.drawable.history_icon_weather_sunny);
                    break;
                case Constant.WEATHER_RAINY:
                    viewHolder.weatherView.setImageResource(R.drawable.history_icon_weather_rainy);
                    break;
                case Constant.WEATHER_SNOWY:
                    viewHolder.weatherView.setImageResource(R.drawable.history_icon_weather_snowy);
                    break;
                case Constant.WEATHER_CLOUDY_LIGHT:
                    viewHolder.weatherView.setImageResource(R.drawable.history_icon_weather_cloudy_light);
                    break;
                case Constant.WEATHER_CLOUDY_DARK:
                    viewHolder.weatherView.setImageResource(R.drawable.history_icon_weather_cloudy_dark);
                    break;
            }
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The captured position also counts header rows, so the callback receives an
                    // index into getItems(), not into the exercise list that was passed in.
                    callback.onDelete(position);
                }

            });
        }
        return convertView;
    }

    public boolean isEnabled(int position) {
        // Header rows are disabled, so they cannot be clicked or selected.
        return items.get(position).type == TYPE_ITEM;
    }

    class ViewHolder {
        TextView monthYearView;
        TextView countView;
        TextView dayTimeView;
        ImageView syncView;
        ImageView photoView;
        ImageView weatherView;
        TextView distanceView;
        TextView durationView;
        Button btnDelete;
        ProgressBar progressBar1;

    }

    /**
     * In every entry built here, exactly one of head or exercise is set, and which one matches
     * type.
     */
    class Item {
        int type;
        Head head;
        Exercise exercise;
    }

    class Head {
        String monthYear;
        String count;
    }

    interface HistoryAdapterCallback {
        /**
         * Called when the delete button of the item at the given position is clicked.
         */
        public void onDelete(int position);
    }
}
