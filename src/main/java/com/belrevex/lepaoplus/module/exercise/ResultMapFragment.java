/*
 * Shows a finished exercise as a static map preview, a stats panel and a photo grid, and builds a
 * share image from them. onCreate takes the exercise from the mediator, and onCreateView calls
 * initView, which sets up the map and text views. initView starts drawTrack in the background and
 * waits for the grid's first layout before addPhotos runs, because tile size depends on the grid
 * width. Remote photos are matched to their tiles by URL tag when imageLoaded is called. doShare
 * captures the scroll view, then asks the map for a screenshot; onMapScreenShot merges both off
 * the UI thread and opens the share dialog. The isShotting flag blocks a second share until the
 * first one finishes.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.mediator.ExerciseMediator;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.WeatherMediator;
import com.belrevex.lepaoplus.model.sport.Exercise;
import com.belrevex.lepaoplus.model.sport.ExercisePhoto;
import com.belrevex.lepaoplus.util.AsyncImageLoader;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.ShareUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

public class ResultMapFragment extends Fragment implements  AsyncImageLoader.ImageCallback, AMap.OnMapScreenShotListener{

	private static final String TAG = "ResultMapFragment";

    /**
     * 照片网格的列数
     */
    private static final int MAX_COL_COUNT = 4;

    /**
     * 照片网格的行数
     */
    private static final int MAX_ROW_COUNT = 3;

    private static final int MAX_PHOTO_COUNT = 9;

    /**
     * 单个GridView item间距
     */
    private static final int DEFAULT_MARGIN = 10;

    /**
     * 单个GridView 上下左右空隙
     */
    private static final int DEFAULT_PADDING = 3;

    private MapView mapView;

    private AMap screenMap;

    private LinearLayout maxSpeedLayout;

    private GridLayout gridLayout;
    
    private ExerciseMediator exerciseMediator;
    
    private WeatherMediator weatherMediator;

    private View rootView;

    private Activity context;

    private Exercise exercise;

    /**
     * Captured in doShare before the map screenshot is requested, then read by the background task
     * in onMapScreenShot when the share image is built.
     */
    private Bitmap scrollViewShot;

    /**
     * Set in doShare and cleared only in onMapScreenShot's onPostExecute, so taps during a capture
     * do nothing.
     */
    private boolean isShotting; //是否正在截取地图快照

    /**
     * Side length in pixels of each photo tile, set by getSize once the grid is laid out; it stays
     * 0 until then, so createLayoutParams must not run earlier.
     */
    private int ivSize;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for analytics events, the progress dialog and the share dialog.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherMediator = (WeatherMediator) MediatorManager.getInstance(getActivity()).get("WeatherMediator");
        exerciseMediator = (ExerciseMediator) MediatorManager.getInstance(getActivity()).get("SportMediator");
        // Read once; every view, the track drawing and the share text depend on this exercise.
        exercise = exerciseMediator.getExercise();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_result_map, container, false);
        initView(savedInstanceState);
        bindListener();
		return rootView;
	}

    public void initView(Bundle savedInstanceState) {
        mapView = (MapView) rootView.findViewById(R.id.result_map);
        MCLog.d(TAG + ".map", "mapView = " + mapView);
        // MapView needs onCreate before getMap is used, and it receives the saved state for the
        // map's own lifecycle.
        mapView.onCreate(savedInstanceState);

        //获取地图对象引用
        screenMap = mapView.getMap();
        mapView.setDrawingCacheEnabled(false);
        // Clears overlays before the camera, mask, route and markers are added again.
        screenMap.clear();
        closeMapControl();

        // 计算中心点和缩放级别
        screenMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtil.getCenterLatLngtPoint(exercise), MapUtil.getGDZoomLevel(exercise, 0.3f)));
        // 绘制蒙板
        screenMap.addPolygon(MapUtil.getChinaCoveringMask());

        // Runs asynchronously, so the route and markers may appear after this view has been
        // returned.
        drawTrack();

        maxSpeedLayout = (LinearLayout) rootView.findViewById(R.id.max_speed_layout);

        TextView sportTypeView = (TextView) rootView.findViewById(R.id.sport_type);
        TextView weatherView = (TextView) rootView.findViewById(R.id.weather);
        TextView distanceView = (TextView) rootView.findViewById(R.id.distance_value);
        TextView durationView = (TextView) rootView.findViewById(R.id.duration_value);
        TextView burnView = (TextView) rootView.findViewById(R.id.burn_value);
        TextView avgPaceView = (TextView) rootView.findViewById(R.id.avg_pace_value);
        TextView avgSpeedView = (TextView) rootView.findViewById(R.id.avg_speed_value);
        TextView maxSpeedView = (TextView) rootView.findViewById(R.id.max_speed_value);
        TextView maxAltitudeView = (TextView) rootView.findViewById(R.id.max_altitude_value);
        TextView altitudeUpView = (TextView) rootView.findViewById(R.id.altitude_up_value);
        TextView altitudeDownView = (TextView) rootView.findViewById(R.id.altitude_down_value);

        sportTypeView.setText("跑步");
        weatherView.setText(weatherMediator.getSimpleWeatherByExercise(exercise));
        distanceView.setText(Utils.formatDistance(exercise.getDistance() / 1000.0));
        durationView.setText(TimeUtil.formatTimeFromMillisecond(exercise.getDuration()));

        burnView.setText(Utils.formatCalorie(exercise.getCalorie()));

        avgPaceView.setText(TimeUtil.formatPace(exercise.getAvgPace()));
        avgSpeedView.setText(Utils.formatDecimal2(exercise.getAvgSpeed()));

        // Hides the max-speed row when the average is above the maximum (for example, avg 8.5 and
        // max 7.0). Equal values still show the row.
        if(exercise.getAvgSpeed() > exercise.getMaxSpeed()){
        	maxSpeedLayout.setVisibility(View.GONE);
        }else{
        	maxSpeedLayout.setVisibility(View.VISIBLE);
            maxSpeedView.setText(Utils.formatDecimal2(exercise.getMaxSpeed()));
        }

        maxAltitudeView.setText(Utils.formatAltitude(exercise.getMaxAltitude()));
        altitudeUpView.setText(Utils.formatAltitude(exercise.getTotalAltitudeUp()));
        altitudeDownView.setText(Utils.formatAltitude(exercise.getTotalAltitudeDown()));

        String remark = exercise.getRemark();
        // With a null or empty remark, the remark view keeps its layout text.
        if(remark != null && !remark.equals("")){
            TextView remarkContentView = (TextView) rootView.findViewById(R.id.remark_content);
            remarkContentView.setText(remark);
        }

        gridLayout = (GridLayout) rootView.findViewById(R.id.grid_layout);
        ViewTreeObserver vto = gridLayout.getViewTreeObserver();
        // The grid's width is 0 before layout, so tile sizing and photo loading wait for the first
        // global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so later layout passes don't rebuild the grid again.
                gridLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ivSize = getSize();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addPhotos();
                    }
                });
            }
        });
    }

    /**
     * Turns off controls and gestures so the map is a fixed preview; a tap opens the full map
     * through bindListener instead. It is applied again in onResume.
     */
    private void closeMapControl() {
        if (screenMap != null) {
            screenMap.getUiSettings().setMyLocationButtonEnabled(false);
            screenMap.getUiSettings().setScaleControlsEnabled(false);
            screenMap.getUiSettings().setScrollGesturesEnabled(false);
            screenMap.getUiSettings().setZoomControlsEnabled(false);
            screenMap.getUiSettings().setLogoPosition(0);
            screenMap.getUiSettings().setZoomGesturesEnabled(false);
            screenMap.getUiSettings().setTiltGesturesEnabled(false); // 3D手势
            screenMap.getUiSettings().setRotateGesturesEnabled(false);
        }
    }

    private void drawTrack() {
        new AsyncTask<Object,Object,Boolean>(){
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Splits the speed range into thirds for route colouring. Example: min 6, max 15
                // gives diff 3, so low 9 and high 12 are the bounds passed to MapUtil.
                double diffSpeed = (exercise.getMaxSpeed() - exercise.getMinSpeed()) / 3.0;
                double highSpeed = exercise.getMaxSpeed() - diffSpeed;
                double lowSpeed = exercise.getMinSpeed() + diffSpeed;
                long tTime1=System.currentTimeMillis();
                boolean isAddLineMakerOk = MapUtil.addGDColorfulRouteOverlay(exercise, screenMap, lowSpeed, highSpeed);
                long tTime2=System.currentTimeMillis();
                // Both results are computed before they are combined, so markers are still drawn
                // when the route overlay fails.
                boolean isAddPhotoMaker= drawToMap();
                long tTime3=System.currentTimeMillis();
                long tTime4=System.currentTimeMillis();
                MCLog.e("performance", "duration1:" + (tTime2 - tTime1) + " duration2:" + (tTime3 - tTime2) + " duration3:" + (tTime4 - tTime3));
                // Reports false when either step fails; onPostExecute only logs it.
                return isAddLineMakerOk && isAddPhotoMaker;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(!result){
                    MCLog.e(TAG,"drawTrack（）点或图片在地图上绘制出现问题，");
                }
            }
        }.execute();
    }

    private boolean drawToMap(){
        // Adds the start/end marks, then the photo markers. Both calls always run and their
        // results are ANDed.
        boolean isaddStartEndMark = MapUtil.addStartEndMark(exercise,screenMap,R.drawable.sport_map_start,R.drawable.sport_map_end);
        boolean isAddPhotoMaker = MapUtil.addGDPhotoOverlay(exercise, screenMap,R.drawable.sport_map_photo);
        return isaddStartEndMark && isAddPhotoMaker;
    }

    //动态获取每个点包括间距的size
    private int getSize(){
        // Width minus horizontal padding, split into MAX_COL_COUNT columns, minus left and right
        // margins. Example: 720 px with 20 px of padding on each side gives (720-40)/4 = 170, and
        // 170-20 = 150 px. Integer division drops any remainder.
        int w = gridLayout.getWidth();//获取容器宽度
        int paddingLeft = gridLayout.getPaddingLeft();
        int paddingRight = gridLayout.getPaddingRight();
        //每行的列数是MAX_COL_COUNT
        int sizeByW = (w-paddingLeft-paddingRight)/MAX_COL_COUNT;
        return sizeByW - DEFAULT_MARGIN * 2;
    }

    //添加图片
    @TargetApi(16)
    private void addPhotos(){
        // Clears the old tiles so a second call doesn't add duplicates.
        if (gridLayout.getChildCount() > 0) {
            gridLayout.removeAllViews();
        }

        // Each photo prefers its local file and falls back to the server path. A photo with
        // neither gets no tile.
        for(int i=0; i<exercise.getExercisePhotos().size(); i++) {
            ExercisePhoto exercisePhoto = exercise.getExercisePhotos().get(i);
            String photoPath = Constant.PATH_EXERCISE_PHOTO_DIR + File.separator + exercisePhoto.getPath();
            Bitmap bmp;
            if(exercisePhoto.getPath() != null && !"".equals(exercisePhoto.getPath())
                    && (bmp = BitmapUtil.decodeSampledBitmap(photoPath)) != null){
                ImageView iv = new ImageView(getActivity());
                iv.setTag(photoPath);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The square thumbnail is the background, and the border image set next draws over
                // it.
                iv.setBackground(new BitmapDrawable(ThumbnailUtils.extractThumbnail(bmp, ivSize, ivSize)));
                iv.setImageResource(R.drawable.remark_photo_cover_border);
                iv.setLayoutParams(createLayoutParams());

                iv.setOnClickListener(photoClickListener);
                gridLayout.addView(iv);
                // The full decoded bitmap is released once the thumbnail has been extracted from
                // it.
                bmp.recycle();
            }else if(exercisePhoto.getServerPath() != null && !"".equals(exercisePhoto.getServerPath())){
                //已经上传的图片
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
                String imagePath = "http://img.example/exercise-image/exerciseImage/" + exercisePhoto.getServerPath();
                // A drawable returned right away is used now. Otherwise the tile stays empty until
                // imageLoaded finds it by the URL tag set below.
                Drawable loadDrawable = asyncImageLoader.loadDrawable(imagePath);
                ImageView iv = new ImageView(getActivity());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if(loadDrawable != null){
                	 iv.setBackground(loadDrawable);
                }
                iv.setImageResource(R.drawable.remark_photo_cover_border);
                iv.setLayoutParams(createLayoutParams());
                iv.setOnClickListener(photoClickListener);
                // This full URL is the key imageLoaded searches for, and it is what the preview
                // receives on a click.
                iv.setTag(imagePath);
                gridLayout.addView(iv);
            }
        }
    }

    // 点击照片打开预览
    View.OnClickListener photoClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Holds the local file path or remote URL that addPhotos stored as the tag.
            String photoPath = (String) v.getTag();
            if(photoPath == null || photoPath.equals("")){
                Log.e(TAG,"Tag data not found!");
                return;
            }
            FragmentActivity fragmentActivity = getActivity();
            // The preview opens only when the host is ExerciseResultActivity; in any other
            // activity the click is ignored.
            if (fragmentActivity instanceof ExerciseResultActivity) {
                ((ExerciseResultActivity) fragmentActivity).showPreview(photoPath);
            }
        }
    };
    
    // 网络图片方式加载(加载完成)
    @Override
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        if(null != imageDrawable){
        	// Finds the tile whose tag equals the loaded URL; if none matches, the drawable is
        	// dropped.
        	View imageViewByTag = this.gridLayout.findViewWithTag(imageUrl);
        	if(null != imageViewByTag){
	        	imageViewByTag.setBackgroundDrawable(imageDrawable);
        	}
        }
    }

    /**
     * 每次都需要重新创建
     */
    private GridLayout.LayoutParams createLayoutParams(){
        // Width, height and margins follow ivSize and DEFAULT_MARGIN, so each tile takes 150 +
        // 2*10 = 170 px of the row in the getSize example.
        GridLayout.LayoutParams lp  = new GridLayout.LayoutParams();
        lp.width = ivSize;
        lp.height = ivSize;
        lp.setMargins(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
        return lp;
    }

    private void bindListener() {
        // A tap on the otherwise static map logs an event and opens ResultMapActivity.
        screenMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
                MobclickAgent.onEvent(context, "clickMap");
                startActivity(new Intent(getActivity(),ResultMapActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity 执行onResume时执行mapView.onResume（），实现地图生命周期管理
        mapView.onResume();
        // Map controls are turned off again each time the fragment resumes.
        closeMapControl();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity 执行onPause时执行mapView.onPause（），实现地图生命周期管理
        mapView.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity 执行onSaveInstanceState时执行mapView.onSaveInstanceState（），实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with mapView.onCreate in initView and ends the map's lifecycle.
        mapView.onDestroy();
    }

    public void doShare() {
        if (!isShotting) {
            isShotting = true;
            // 地图和地图上的线以及出现的图片将被截取
            ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
            // The scroll view is captured synchronously here. The map is captured through AMap's
            // callback, which delivers its bitmap to onMapScreenShot.
            scrollViewShot = ShareUtil.takeScrollViewShot(scrollView);// 需要自定义截取不需要的部分。
            MapView mMapView = (MapView) rootView.findViewById(R.id.result_map);
            AMap mScreenMap = mMapView.getMap();
            // Passing this routes the result to onMapScreenShot.
            mScreenMap.getMapScreenShot(this);
        }
    }

    private String getShareContent(Exercise exercise) {
        // The distance is divided by 1000 to give the kilometre figure, and the date comes from
        // the exercise's creation time.
        return TimeUtil.formatDateByLocaleYMD(new Date(exercise.getCreateTime())) + "，我用#" + getString(R.string.app_name)
                + "#跑步" + Utils.formatDecimal2(exercise.getDistance() / 1000.0) + "公里，用时"
                + TimeUtil.formatTimeFromMillisecond(exercise.getDuration()) + "，平均速度"
                + Utils.formatDecimal2(exercise.getAvgSpeed()) + "公里/小时，消耗"
                + Utils.formatDecimal2(exercise.getCalorie()) + "大卡";
    }

    // 地图截图完成后合成分享图片
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        new AsyncTask<Bitmap, Object, String>() {
            @Override
            protected void onPreExecute() {
                // The progress dialog stays up while the images are merged in the background.
                MCProgress.show(R.string.common_loading, context);
            }

            @Override
            protected String doInBackground(Bitmap... params) {
                // Merges the map bitmap, the earlier scroll-view shot and the creation time into
                // one share image; the returned string is handed to the share dialog.
                return ShareUtil.makeResultMapShot(context, params[0], scrollViewShot,
                        exercise.getCreateTime());
            }

            @Override
            protected void onPostExecute(String result) {
                MCProgress.dismiss();
                // Resets the flag even when merging gives null, in which case no dialog is shown.
                isShotting = false;
                if (result != null) {
                    ShareUtil.showShareDialog(context, result, getShareContent(exercise));
                }
            }
        }.execute(bitmap);
    }
}
