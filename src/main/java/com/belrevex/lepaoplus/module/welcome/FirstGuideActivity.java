/*
 * Shows a one-time guide of five full-screen images in a ViewPager, with a row of dot indicators
 * under the first four pages. Page views are built once in onCreate and handed to the pager's
 * adapter, which only attaches and detaches them. MyPageChangeListener keeps the dot for the
 * selected page enabled and, on the last page, swaps the dot row for an enter button that fades
 * in; stepping back to the fourth page swaps them again. Pressing the enter button finishes the
 * activity.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.util.AnimUtil;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入导引动画
 */
public class FirstGuideActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FirstGuideActivity";

	private int[] imageResId; // 图片ID
	private List<ImageView> imageViews; // 将图片装载到数组中
	private ImageView[] indicatorViews; // 小圆点图片的集合

	private LinearLayout indicatorLayout; // 小圆点
	private LinearLayout buttonLayout; // 进入体验按钮

	private ViewPager viewPager; // 滑动的图片
	private Button btnEnter; // 进入体验按钮

	private int currentPage; // 记录当前选中位置
	private Activity context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_guide);

		initView();
		// The order here is the order of pages; the array's length also sets the dot count and
		// which page counts as last.
		imageResId = new int[]{R.drawable.np_02,R.drawable.np_04,R.drawable.np_03,R.drawable.np_05,R.drawable.np_01};//图片ID

		imageViews = new ArrayList<ImageView>();

		// 初始化引导页的图片
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			// Each page's bitmap is decoded once up front and held by its ImageView for the
			// activity's lifetime.
			imageView.setImageBitmap(BitmapUtil.readBitmap(this, imageResId[i]));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(imageView);
		}

		// 初始化底部小点
		indicatorViews = new ImageView[imageViews.size()-1];

		// One dot per page except the last, since the last page shows the enter button instead;
		// with five images this makes four dots, indices 0 to 3.
		for (int i = 0; i < imageResId.length-1; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.sel_guide_round);
            imageView.setPadding(5, 5, 5, 5);
			indicatorLayout.addView(imageView);

			// Reading back child i matches the dot just added only because indicatorLayout starts
			// with no children of its own.
			indicatorViews[i] = (ImageView) indicatorLayout.getChildAt(i);
		}

		// Page 0 is shown first, so its dot starts enabled and the rest disabled; the enabled
		// state marks the current page's dot.
		indicatorViews[0].setEnabled(true);

		for (int i = 1; i < indicatorViews.length; i++) {
			indicatorViews[i].setEnabled(false);
		}

		viewPager.setAdapter(new FirstGuidePagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	// 初始化控件
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
		buttonLayout = (LinearLayout) findViewById(R.id.enter_layout);

		btnEnter = (Button) findViewById(R.id.enter);

		btnEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter: // 点击体验
			finish();
			break;
		}
	}

	// ViewPager的适配器
	class FirstGuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * Attaches the prebuilt view and returns the view itself as the page key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// ViewPager的监听器
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currentPage) {
			FirstGuideActivity.this.currentPage = currentPage;
			// On the last page (index 4) no dot index matches, so every dot is disabled, but the
			// row is hidden anyway.
			for (int i = 0; i < indicatorViews.length; i++) {
				if (i == currentPage) {
					indicatorViews[i].setEnabled(true);
				} else
					indicatorViews[i].setEnabled(false);
			}
			
			if(FirstGuideActivity.this.currentPage == imageResId.length-1){
				indicatorLayout.setVisibility(View.INVISIBLE);
				buttonLayout.startAnimation(AnimUtil.getVisibleAnimation(500));
				buttonLayout.setVisibility(View.VISIBLE);
				buttonLayout.setClickable(true);
				
			}else if(FirstGuideActivity.this.currentPage == (imageResId.length-2)){
				// The visibility checks make the fade-out run only when coming back from the last
				// page, not on every visit to index 3.
				if(indicatorLayout.getVisibility()==View.INVISIBLE){
					indicatorLayout.setVisibility(View.VISIBLE);
				}
				if(buttonLayout.getVisibility()==View.VISIBLE){
					buttonLayout.startAnimation(AnimUtil.getINVisibleAnimation(500));
					buttonLayout.setVisibility(View.INVISIBLE);
					buttonLayout.setClickable(false);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
