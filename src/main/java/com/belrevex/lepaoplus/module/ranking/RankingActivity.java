/*
 * Shows a week and month ranking in two tabs, under a header that sums up the signed-in user's own
 * rank. onCreate gets the user and the mediators, asks the ranking mediator for the header data,
 * then builds the views and the tab listener. The mediator's callback fills weekRanking and
 * monthRanking, and a tab change redraws the header from whichever of the two matches the page.
 * Tapping the avatar either asks a visitor to log in or switches headState between totalRanking
 * and AroundRanking. That new state goes through RankingPagerAdapter to both fragments, and an
 * MCProgress dialog is shown, which back and home navigation dismiss.
 */
package com.belrevex.lepaoplus.module.ranking;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.belrevex.lepaoplus.MainApplication;
import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.RankingMediator;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.component.CircleImageView;
import com.belrevex.lepaoplus.module.component.PagerSlidingTabStrip;
import com.belrevex.lepaoplus.module.welcome.LoginActivity;
import com.belrevex.lepaoplus.util.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class RankingActivity extends FragmentActivity implements View.OnClickListener,
		AsyncImageLoader.ImageCallback {

	/**
	 * Used as the page name for the MobclickAgent page statistics in onResume and onPause.
	 */
	private static final String TAG = RankingActivity.class.getSimpleName();
	private Activity context = this;
	private RankingMediator rankingMediator;
	private UserMediator userMediator;
	private User user = null;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private RankingPagerAdapter adapter;

	private TextView rankingCount;
	private TextView currentRanking;
	private TextView distanceTv; // 距离
	private CircleImageView avatarView; // 头像
	/**
	 * Holds the last avatar drawable, from either the first load or imageLoaded; onClickHead puts
	 * it back when switching to totalRanking, and falls back to the default avatar while it is
	 * still null.
	 */
	private Drawable imageDrawable = null;
	// 首次登陆头像上方提示
	private TextView firstAvatar;

	/**
	 * Both stay null until the head ranking callback fills them, and updateHeadData shows
	 * placeholders for null.
	 */
	private Ranking weekRanking = null; // 周排行
	private Ranking monthRanking = null; // 月排行

	/**
	 * These equal the tab positions of RankingPagerAdapter (0 is the week page, 1 the month page)
	 * and are compared with the selected page index.
	 */
	private int week = 0;
	private int month = 1;
	/**
	 * headState switches between totalRanking (0) and AroundRanking (1); it starts at 0 and that
	 * value is passed to the pager adapter.
	 */
	private int totalRanking = 0;
	private int AroundRanking = 1;
	private int headState = 0;

	private ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		userMediator = (UserMediator) MediatorManager.getInstance(context)
				.get(MediatorManager.USER_MEDIATOR);
		rankingMediator = (RankingMediator) MediatorManager.getInstance(
				context).get(MediatorManager.RANKING_MEDIATOR);

		user = userMediator.getUser();
		initData();
		initView();
		initListeners();

	}

	/**
	 * 初始化view
	 * 
	 */
	public void initView() {
		// actionBar显示返回按钮
		actionBar = getActionBar();
		actionBar.setTitle(R.string.title_total_ranking);
		actionBar.setDisplayHomeAsUpEnabled(true);

		rankingCount = (TextView) findViewById(R.id.ranking_count);
		rankingCount.setText(getString(R.string.no_rank));
		currentRanking = (TextView) findViewById(R.id.current_ranking);
		currentRanking.setText(getString(R.string.no_rank));
		distanceTv = (TextView) findViewById(R.id.distance);
		distanceTv.setText(getString(R.string.no_data1));
		avatarView = (CircleImageView) findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);
		firstAvatar = (TextView) findViewById(R.id.first_avatar);
		firstAvatar.setOnClickListener(this);

		// The hint above the avatar shows only while the application's first-login flag is set;
		// onClickHead clears that flag.
		if (MainApplication.Instance().isFirstLogin) {
			firstAvatar.setVisibility(View.VISIBLE);
		} else {
			firstAvatar.setVisibility(View.GONE);
		}

		// This activity is the loader's callback: a non-null return is shown at once, otherwise
		// the avatar keeps its current image until imageLoaded supplies one.
		imageDrawable = new AsyncImageLoader(this).loadDrawable(user
				.getAvatar());
		if (imageDrawable != null) {
			avatarView.setImageDrawable(imageDrawable);
		}

		tabs = (PagerSlidingTabStrip) findViewById(R.id.result_tabs);
		pager = (ViewPager) findViewById(R.id.result_pager);
		adapter = new RankingPagerAdapter(getSupportFragmentManager(),
				headState);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the screen density, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setViewPager(pager);
	}

	private void initData() {
		getHeadRankingData();

	}

	private void initListeners() {
		// Changing tabs makes no request; it only redraws the header from the stored ranking, so a
		// tab picked before the callback arrives shows placeholders.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int periodState) {
				// 更改头部数据
				if (week == periodState) {
					updateHeadData(weekRanking);
				} else if (month == periodState) {
					updateHeadData(monthRanking);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 获取头部排行数据
	 */
	private void getHeadRankingData() {
		rankingMediator.requestHeadRanking(new RankingMediator.OnHeadRankingGet() {
			@Override
			public void headRankingGet(List<Ranking> userRankingList) {
				int index = 0;
				if (null != userRankingList) {
					// Two entries are split by type, with "0" going to week and the other entry to
					// month; a single entry is taken as the month ranking, leaving weekRanking
					// null; a null list leaves the header untouched.
					if (2 == userRankingList.size()) {
						index = userRankingList.get(0).getType().equals("0") ? 0 : 1;
						weekRanking = userRankingList.get(index);
						monthRanking = userRankingList.get(1 - index);
					} else if (1 == userRankingList.size()) {
						monthRanking = userRankingList.get(0);
					}

					// The header is always filled from the week ranking here, whichever tab is
					// showing, so with one entry it shows placeholders until the month tab is
					// selected.
					updateHeadData(weekRanking);
				}
			}
		});
	}

	/**
	 * 更新头部排行数据
	 * 
	 * @param rank
	 */
	private void updateHeadData(Ranking rank) {
		if (null == rank) {
			rankingCount.setText(this.getString(R.string.no_rank));
			currentRanking.setText(this.getString(R.string.no_rank));
			distanceTv.setText(this.getString(R.string.no_data1));
		} else {
			// 参与人数大于10万时显示提示文字
			int best = 0;
			// A null or empty best count stays 0; e.g. "150000" shows the lakh text, while "99999"
			// is shown as it is.
			if (rank.getBest() != null && !rank.getBest().equals("")) {
				best = Integer.parseInt(rank.getBest());
			}
			if (best > 100000) {
				rankingCount.setText(this.getString(R.string.lakh));
			} else {
				rankingCount.setText(rank.getBest());
			}

			// 排名大于1000时显示提示文字
			if (rank.getSort() > 1000) {
				currentRanking.setText(this.getString(R.string.out_thousand));
			} else {
				currentRanking.setText(rank.getSort() + "");
			}

			// 距离为空时显示"暂无数据"
			String distance = rank.getDistance();
			// The length check also turns single characters such as "0" into the no-data text.
			if (null == distance || "".equals(distance)
					|| distance.length() <= 1) {
				distanceTv.setText(this.getString(R.string.no_data1));
			} else {
				// Divides by 1000 with two decimals, e.g. "12340" gives "12.34" and "500" gives
				// "0.50".
				distance = MathRound(distance);
				distanceTv.setText(String.format(
						getString(R.string.sport_distance), distance));
			}

		}
		rankingCount.invalidate();
		currentRanking.invalidate();
		distanceTv.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(RankingActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(RankingActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess = false;
		if (item.getItemId() == android.R.id.home) {
			// Dismisses the loading dialog that an avatar tap may have left open before the page
			// closes.
			MCProgress.dismiss();
			this.finish(); // actionbar返回,退出查看排行页
			isSuccess = true;
		} else {
			isSuccess = super.onOptionsItemSelected(item);
		}
		return isSuccess;
	}

	@Override
	public void onBackPressed() {
		// 点击物理键退出
		MCProgress.dismiss();
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_avatar:
		case R.id.avatar: // 点击头像
			onClickHead();
			break;
		default:
			break;
		}
	}

	// 点击头像
	private void onClickHead() {
		// A visitor only gets the login dialog: headState is unchanged and nothing reloads; the
		// cancel button has no listener and only closes the dialog.
		if (userMediator.isVisitor()) {
			MCDialog.Builder builder = new MCDialog.Builder(RankingActivity.this);
			builder.setTitle(R.string.common_warm_tip);
			builder.setMessage(R.string.common_tip_not_logined);
			builder.setLeftButton(R.string.common_cancel, null);
			builder.setRightButton(R.string.welcome_login_register,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							startActivity(new Intent(RankingActivity.this,
									LoginActivity.class));
						}
					});
			builder.show();
		} else {

			// 点击头像替换显示
			if (totalRanking != headState) {
				headState = totalRanking;
				if (imageDrawable != null) {
					avatarView.setImageDrawable(imageDrawable);
				} else {
					avatarView.setImageResource(R.drawable.avatar_default_blue);
				}
				actionBar.setTitle(R.string.title_total_ranking);
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				headState = AroundRanking;
				avatarView.setImageResource(R.drawable.head_around);
				actionBar.setTitle(R.string.title_around_ranking);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			// Sends the new state to both the week and the month fragment, so both tabs reload and
			// not only the visible one.
			if (adapter != null) {
				adapter.onChangeState(headState);
			}

			// Slides the avatar in from 30% of its own width to the right back to its place over
			// 400 ms; fillAfter keeps it at the end position.
			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.3f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			translateAnimation.setDuration(400);
			translateAnimation.setRepeatMode(Animation.REVERSE);
			translateAnimation.setFillAfter(true);
			animationSet.addAnimation(translateAnimation);
			avatarView.startAnimation(animationSet);
			// The dialog stays up after this method returns; back and home navigation dismiss it.
			MCProgress.show(R.string.common_loading, context);
		}

		// 点击头像，首次登陆提示消失
		MainApplication.Instance().isFirstLogin = false;
		firstAvatar.setVisibility(View.GONE);
	}

	/**
	 * Parses the string as an integer, divides it by 1000.0 and formats it with two decimals, e.g.
	 * "1234" gives "1.23"; null or empty gives "". It matches RankingListAdapter's MathRound.
	 */
	private String MathRound(String math) {
		String sMath = "";
		if (null != math && !"".equals(math)) {
			double dMath = Math.round(Integer.parseInt(math)) / 1000.0;
			DecimalFormat df = new DecimalFormat("0.00");
			sMath = df.format(dMath);
		}
		return sMath;
	}

	/*
	 * 下载图片的回调
	 * 
	 * @see
	 * com.belrevex.lepaoplus.util.AsyncImageLoader.ImageCallback#imageLoaded
	 * (android.graphics.drawable.Drawable, java.lang.String)
	 */
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		// Kept, so a tap back to the total ranking shows it again.
		if (imageDrawable != null) {
			this.imageDrawable = imageDrawable;
			avatarView.setImageDrawable(imageDrawable);
		}
	}
}
