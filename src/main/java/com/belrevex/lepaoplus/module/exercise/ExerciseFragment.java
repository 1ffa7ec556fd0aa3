/*
 * Drives the home exercise screen: a fixed, non-interactive map that follows the phone's position,
 * the saved sport mode, lifetime exercise totals, weather, compass heading, GPS strength and a
 * start button. ExerciseMediator and WeatherMediator supply statistics and weather, while
 * LocationRequest, GpsStatusListener and DirectionListener push updates back through the callback
 * interfaces this class implements. onCreateView builds the map and registers the listeners.
 * onResume either requests weather first or starts location at once, and onPause stops location
 * again. Every lifecycle step is forwarded to the MapView. Starting an exercise goes through a GPS
 * warning dialog when the signal is none or weak.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.WeatherMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExerciseStatistics;
import com.belrevex.lepaoplus.model.weather.Weather;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.CompassUtil;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.GpsUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 首页的运动主界面
 */
public class ExerciseFragment extends Fragment implements LocationRequest.OnLocationGetCallBack, View.OnClickListener, DirectionListener.DirectionCallback, GpsStatusListener.GpsStatusCallback {

    /**
     * Used as the log tag and as the page name passed to both MobclickAgent.onPageStart and
     * onPageEnd, so the two calls match.
     */
    public static final String TAG = "ExerciseFragment";

    /**
     * Set in onAttach and used for the listeners, the GPS dialog and the intents that open
     * ExerciseActivity.
     */
    private Activity context;

    private TextView sportModeView;

    /**
     * Looked up once per fragment instance by string key. The casts rely on the registry returning
     * these exact types for these keys.
     */
    private ExerciseMediator sportMediator;
    private WeatherMediator weatherMediator;

    private TextView countView;

    private TextView mileageView;

    private TextView calorieView;

    private TextView weatherView;
    private TextView directionView;
    private ImageView gpsView;

    private MapView mapView;
    private AMap screenMap;

    /**
     * Created lazily on the first weak-signal start and then reused. onGpsStatusChanged only
     * updates it once it exists.
     */
    private GPSDialog gpsDialog;

    private LocationManager locMan;//获取手机的信号
    private GpsStatusListener gpsListener;
    /**
     * Last point the camera was moved to. It is null until the first accepted fix, so that fix
     * always moves the camera.
     */
    private LatLng lastPoint;

    private DirectionListener directionListener;

    /**
     * Cleared only when a weather request returns something other than "none".
     */
    private boolean isNeedRequestWeather = true;//*还需要获取新的天气值*

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a HomeActivity; any other host throws
        // ClassCastException here.
        context = activity;
        ((HomeActivity) activity).onSectionAttached(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sportMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get("SportMediator");
        weatherMediator = (WeatherMediator) MediatorManager.getInstance(getActivity()).get("WeatherMediator");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise, container, false);
        // Order matters: initView must set screenMap before initService, which configures the
        // location layer only when screenMap is non-null.
        initView(rootView, savedInstanceState);
        bindListener(rootView);
        initService();
        return rootView;
    }

    private void initView(View rootView, Bundle savedInstanceState) {
        sportModeView = (TextView) rootView.findViewById(R.id.sport_mode);
        countView = (TextView) rootView.findViewById(R.id.count_value);
        mileageView = (TextView) rootView.findViewById(R.id.mileage_value);
        calorieView = (TextView) rootView.findViewById(R.id.calorie_value);
        weatherView = (TextView) rootView.findViewById(R.id.weather);
        directionView = (TextView) rootView.findViewById(R.id.direction);
        gpsView = (ImageView) rootView.findViewById(R.id.gps_status);
        mapView = (MapView) rootView.findViewById(R.id.fragment_exercise_map);
        // MapView must receive onCreate before getMap; onResume, onPause, onSaveInstanceState and
        // onDestroy are forwarded the same way.
        mapView.onCreate(savedInstanceState);
        if (screenMap == null) {
            screenMap = mapView.getMap();
        }
        MCLog.d("ExerciseFragment.map", "mapView = " + mapView);
        // Zoom 18 with every gesture and control disabled keeps the map a passive view.
        // onLocationGet re-centres it at the same zoom.
        screenMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        screenMap.getUiSettings().setZoomControlsEnabled(false);
        screenMap.getUiSettings().setMyLocationButtonEnabled(false);
        screenMap.getUiSettings().setZoomGesturesEnabled(false);
        screenMap.getUiSettings().setScaleControlsEnabled(false);
        screenMap.getUiSettings().setTiltGesturesEnabled(false);
        screenMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void bindListener(View rootView) {
        // All clicks go to onClick, which dispatches on the view id.
        rootView.findViewById(R.id.sport_type_layout).setOnClickListener(this);
        rootView.findViewById(R.id.sport_mode_layout).setOnClickListener(this);
        rootView.findViewById(R.id.btn_start).setOnClickListener(this);
    }

    private void initService() {
        // bindLocationGetCallback returns the LocationRequest itself, which is why other call
        // sites chain start() or stop() onto it. It makes this fragment the receiver of
        // onLocationGet.
        LocationRequest locationRequest = LocationRequest.getInstance(getActivity()).bindLocationGetCallback(this);
        locMan = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new GpsStatusListener(context, locMan, this);
        locMan.addGpsStatusListener(gpsListener);
        directionListener = new DirectionListener(context, this);
        // The map's own my-location layer takes its positions from LocationRequest's proxy instead
        // of a provider of its own.
        if (locationRequest != null && screenMap != null) {
            screenMap.setMyLocationStyle(locationRequest.getLocationStyle(false));
            screenMap.setLocationSource(locationRequest.getMapLocationProxy());
            screenMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While weather is still needed, starting location is left to the weather callback.
        // Otherwise it starts right away.
        if (isNeedRequestWeather) {//*更新天气值*
            getNewWeatherData();
        } else {
            LocationRequest.getInstance(getActivity()).bindLocationGetCallback(this).start();
        }
        directionListener.onResume();
        mapView.onResume();

        // Re-read on every resume, so a mode changed in ExerciseModeActivity shows when the user
        // returns.
        bindData();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void bindData() {
        int userId = MainApplication.Instance().userId;
        StringBuilder builder = new StringBuilder();
        // Read per user. A value matching none of the three cases leaves the label empty and keeps
        // whatever drawable was set before.
        int sportMode = MCSharePreference.getInt(userId, MCSharePreference.SPORT_MODE, Constant.SPORT_MODE_NORMAL);
        switch (sportMode) {
            case Constant.SPORT_MODE_NORMAL:
                builder.append(getResources().getString(R.string.sport_mode_normal));
                sportModeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_sport_mode_normal), null, null);
                break;
            case Constant.SPORT_MODE_DURATION:
                // Defaults to "5" minutes when nothing is saved, giving the timing label followed
                // by (5 and the minute unit) in full-width brackets.
                String duration = MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DURATION_VALUE, "5");//单位：分钟
                builder.append(getResources().getString(R.string.sport_mode_timing)).append("（")
                        .append(duration).append(getResources().getString(R.string.unit_m)).append("）");
                sportModeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_sport_mode_timing), null, null);
                break;
            case Constant.SPORT_MODE_DISTANCE:
                // Defaults to "0.5" kilometres, shown the same way with the km unit.
                String distance = MCSharePreference.getString(userId, MCSharePreference.SPORT_MODE_DISTANCE_VALUE, "0.5");//单位：千米
                builder.append(getResources().getString(R.string.sport_mode_diatance)).append("（")
                        .append(distance).append(getResources().getString(R.string.unit_km)).append("）");
                sportModeView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_sport_mode_distance), null, null);
                break;
        }
        sportModeView.setText(builder.toString());

        ExerciseStatistics statistics = sportMediator.getStatistics(userId);
        Exercise lastExercise = sportMediator.getLastPersonalSport(userId);
        // Totals are written only once the user has at least one exercise. Otherwise the views
        // keep their layout text.
        if (lastExercise != null) {
            countView.setText(statistics.getTimesCount() + "");
            // The stored distance is divided by 1000.0 for the km display, e.g. 12345 becomes
            // 12.345 before formatDecimal2 formats it.
            mileageView.setText(Utils.formatDecimal2(statistics.getDistanceCount() / 1000.0));
            // The cast truncates toward zero, so 99.9 calories shows as 99.
            calorieView.setText((int) statistics.getCalorieCount() + "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebinding before stop() makes sure this fragment is the registered callback while
        // location is paused.
        LocationRequest.getInstance(getActivity()).bindLocationGetCallback(this).stop();
        directionListener.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initService: each view adds its own GPS listener.
        locMan.removeGpsStatusListener(gpsListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback keeps the LocationRequest instance from calling back into a
        // destroyed fragment.
        LocationRequest.getInstance(getActivity()).bindLocationGetCallback(null);
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sport_mode_layout:
                // Opens the mode picker. bindData shows the new choice on the next resume.
                startActivity(new Intent(getActivity(), ExerciseModeActivity.class));
                break;
            case R.id.btn_start:
                if (gpsListener != null) {
                    // weak GPS signal: ask the user before starting
                    if (gpsListener.getGpsStrength() == Constant.GPS_NONE || gpsListener.getGpsStrength() == Constant.GPS_WEAK) {
                        showGpsDialog();
                    } else {
                        // With a usable signal the exercise starts without asking.
                        startActivity(new Intent(context, ExerciseActivity.class));
                    }
                } else {
                    MCLog.e(TAG, "gpsListener is null!");
                }
                break;
            default:
                break;
        }
    }

    private void showGpsDialog() {
        // Only the right button's action is set here: it starts the exercise anyway. Any other
        // button behaviour belongs to GPSDialog.
        if (gpsDialog == null) {
            gpsDialog = new GPSDialog(context);
            gpsDialog.setRightButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(context, ExerciseActivity.class));
                }
            });
        }
        gpsDialog.show();
    }

    private void getNewWeatherData() {
        MCLog.i("getNewWeatherData", "getNewWeatherData");
        weatherMediator.requestNewWeather(new WeatherMediator.OnNewWeatherGet() {
            @Override
            public void newWeatherGet(Weather weather) {
                MCLog.i("getNewWeatherData", "newWeatherGet");
                // The result is compared with "none" by calling equals on it, so getSimpleWeather
                // must not return null here.
                String weatherInfo = weatherMediator.getSimpleWeather(weather);
                // A "none" result leaves isNeedRequestWeather true, so the next onResume asks
                // again. Location still starts either way while the fragment is resumed.
                if (!weatherInfo.equals("none")) {
                    weatherView.setText(weatherInfo);
                    isNeedRequestWeather = false;
                }
                // Rebinds this fragment because the weather request changed the callback on
                // LocationRequest. A paused or destroyed fragment starts nothing: onResume does.
                if (isResumed()) {
                    LocationRequest.getInstance(getActivity()).bindLocationGetCallback(ExerciseFragment.this).start();
                }
            }
        });
    }

    @Override
    public void onLocationGet(boolean ret, AMapLocation aMapLoc) {
        if (aMapLoc != null
                && !(aMapLoc.getLatitude() < 1 && aMapLoc.getLongitude() < 1)) {
            LatLng currPoint = new LatLng(aMapLoc.getLatitude(), aMapLoc.getLongitude());
            // The camera moves only when the position actually differs, so repeated identical
            // fixes cause no redundant camera updates.
            if (!isSame(lastPoint, currPoint)) {
                lastPoint = currPoint;
                screenMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currPoint, 18));
            }
        }
    }

    private boolean isSame(LatLng lastPoint, LatLng currPoint) {
        // Uses exact double comparison, and a null on either side counts as different. That is why
        // the first fix, with lastPoint null, always moves the camera.
        return lastPoint != null && currPoint != null && lastPoint.latitude == currPoint.latitude && lastPoint.longitude == currPoint.longitude;
    }

    @Override
    public void onDirectionChanged(float targetDirection) {
        // CompassUtil turns the heading from DirectionListener into the text shown.
        directionView.setText(CompassUtil.getDirection(targetDirection));
    }

    @Override
    public void onGpsStatusChanged(int gpsStrength) {
        // Keeps the status icon and an open GPS dialog in step, so the dialog reflects a signal
        // that improves while it is showing.
        gpsView.setImageResource(GpsUtil.getGpsImg(gpsStrength));
        if (gpsDialog != null) {
            gpsDialog.updateGPSStatus(gpsStrength);
        }
    }

    /**
     * A single formatter shared by all instances, using a four-digit year and two-digit month and
     * day separated by dots.
     */
    final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
}
