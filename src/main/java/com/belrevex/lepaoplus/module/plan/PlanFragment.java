/*
 * Shows one of two panels, depending on whether the current user has a saved plan time: a create
 * panel when there is none, or a plan panel with the plan's time, date and weekday plus weather
 * details. Weather comes from the weather mediator, either as its cached result or through a new
 * request whose callback fills the fields. The view fields are bound in onCreateView, and onResume
 * reads them, so views must exist before the fragment resumes. The create and modify buttons open
 * EditPlanActivity, and refresh fetches weather again. Analytics page tracking starts in onResume
 * and ends in onPause.
 */
package com.belrevex.lepaoplus.module.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.WeatherMediator;
import com.belrevex.lepaoplus.model.weather.Forecast;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class PlanFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "PlanFragment";

    private RelativeLayout createLayout;
    private RelativeLayout planLayout;

    private TextView cityView;
    private TextView weatherView;
    private TextView temperatureView;
    private TextView windView;
    private TextView dressTipView;

    public PlanFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((HomeActivity) activity)
                .onSectionAttached(2);
    }

    private WeatherMediator weatherMediator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mediator is looked up by key and cast, then reused by onResume and
        // getNewWeatherData.
        weatherMediator = (WeatherMediator) MediatorManager.getInstance(getActivity()).get(
                MediatorManager.WEATHER_MEDIATOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_plan, container, false);

        createLayout = (RelativeLayout) root.findViewById(R.id.create_layout);
        planLayout = (RelativeLayout) root.findViewById(R.id.plan_layout);
        // All three buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        root.findViewById(R.id.create).setOnClickListener(this);
        root.findViewById(R.id.refresh).setOnClickListener(this);
        root.findViewById(R.id.modify).setOnClickListener(this);

        // initView searches inside planLayout, so planLayout must be assigned above before this
        // call.
        initView(root);
        return root;
    }

    /**
     * Binds the five weather text fields, each found inside the plan panel.
     */
    private void initView(View root) {
        cityView = (TextView) planLayout.findViewById(R.id.city);
        weatherView = (TextView) planLayout.findViewById(R.id.weather);
        temperatureView = (TextView) planLayout.findViewById(R.id.temperature);
        windView = (TextView) planLayout.findViewById(R.id.wind);
        dressTipView = (TextView) planLayout.findViewById(R.id.dress_tip);
    }

    @Override
    public void onResume() {
        super.onResume();
        MCLog.i(TAG, "onResume");

        // The key is the current user's id, and -1 is the default meaning no plan has been saved
        // for that user.
        long planTime = MCSharePreference.getLong(MainApplication.Instance().userId,
                MCSharePreference.PLAN_TIME, -1L);
        MCLog.i(TAG, "planTime = " + planTime);

        // With no plan, only the create panel shows and no weather is fetched.
        if (planTime == -1L) {
            createLayout.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.GONE);

        } else {
            // A saved plan is shown even before (or without) any weather result.
            createLayout.setVisibility(View.GONE);
            planLayout.setVisibility(View.VISIBLE);
            Date planDate = new Date(planTime);

            TextView nextSportTimeView = (TextView) planLayout
                    .findViewById(R.id.next_sport_time);
            nextSportTimeView.setText(TimeUtil.formatDateByEahhmm(planDate));

            String dateStr = TimeUtil.formatDateByMMddWithI18N(planDate);
            // Comparing against the current time on each resume lets a plan made earlier show the
            // "today" label once its day arrives.
            if (TimeUtil.isSameDate(planDate, new Date())) {
                dateStr = getString(R.string.common_today);
            }
            TextView dateView = (TextView) planLayout.findViewById(R.id.date);
            dateView.setText(dateStr);

            TextView weekdayView = (TextView) planLayout.findViewById(R.id.weekday);
            weekdayView.setText(TimeUtil.formatDateByE(planDate));

            // Cached weather avoids a request, and a null cache triggers one, which first blanks
            // the fields.
            Weather weatherData = weatherMediator.getWeatherData();
            if (weatherData != null) {
                updateWeather(weatherData);
            } else {
                getNewWeatherData();
            }
        }

        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * The fields are reset to the placeholder text right away, and updateWeather fills them when
     * the mediator's callback delivers a result.
     */
    private void getNewWeatherData() {
        clearWeatherView();
        weatherMediator.requestNewWeather(new WeatherMediator.OnNewWeatherGet() {

            @Override
            public void newWeatherGet(Weather weather) {
                updateWeather(weather);
            }
        });
    }

    private void clearWeatherView() {
        cityView.setText(R.string.text_default);
        weatherView.setText(R.string.text_default);
        temperatureView.setText(R.string.text_default);
        windView.setText(R.string.text_default);
        dressTipView.setText(R.string.text_default);
    }

    /**
     * Reads only the first forecast, so the list must hold at least one entry or get(0) throws.
     */
    private void updateWeather(Weather weatherData) {
        Forecast forecast = weatherData.getForecasts().get(0);

        cityView.setText(weatherData.getLocation());
        // Concatenating with "" produces a String, so the CharSequence overload of setText is used
        // rather than the resource-id overload.
        weatherView.setText(forecast.getClouds() + "");

        String temperature = forecast.getTemperature() + "";
        // The temperature text must contain a "~", for example "12~20", which becomes "12°~20°".
        // Without it, index 1 throws.
        String[] oldTemperatures = temperature.split("~");
        String newTemperature = oldTemperatures[0] + "°~" + oldTemperatures[1] + "°";
        temperatureView.setText(newTemperature);

        // For a wind speed of 3, this shows "风力3级".
        windView.setText("风力" + forecast.getWindSpeed() + "级");
        dressTipView.setText(forecast.getWear() + "");

        // Each weather result also switches to the plan panel.
        createLayout.setVisibility(View.GONE);
        planLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Create and modify do the same thing: they log the "SetUpPlan" event and open the editor.
        switch (v.getId()) {
            case R.id.create:
            case R.id.modify:
                MobclickAgent.onEvent(getActivity(), "SetUpPlan");
                startActivity(new Intent(getActivity(), EditPlanActivity.class));
                break;

            case R.id.refresh:
                getNewWeatherData();
                break;

            default:
                break;
        }
    }

}
