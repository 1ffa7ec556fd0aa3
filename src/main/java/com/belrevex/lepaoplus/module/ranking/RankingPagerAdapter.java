/*
 * Supplies two pages to the ranking ViewPager, a week fragment and a month fragment. It also
 * passes the activity's head state changes to both of them, keeping references to whichever
 * instances the pager shows.
 */
package com.belrevex.lepaoplus.module.ranking;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class RankingPagerAdapter extends FragmentPagerAdapter {

	private final String[] TITLES = { "周", "月" };
	private int headState = 0;
	private int totalRanking = 0;
	private int AroundRanking = 1;
	private WeekFragment weekFragment;
	private MonthFragment monthFragment;

	public RankingPagerAdapter(FragmentManager fm, int headState) {
		super(fm);
		this.headState = headState;
		// Created once and returned by getItem(). A recreated activity shows the fragments the
		// manager restored instead; instantiateItem() takes those, so onChangeState() reaches
		// the instances the pager shows.
		weekFragment= new WeekFragment();
		monthFragment= new MonthFragment();
	}

	/**
	 * 点击头像，数据替换
	 * 
	 * @param headState
	 */
	public void onChangeState(int headState) {
		// Both fragments are told, so both tabs reload for the new state, not only the one on
		// screen.
		weekFragment.getWeekData(headState);
		monthFragment.getMonthData(headState);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Position 0 is the week title and 1 the month title, matching the activity's week and
		// month values.
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		if (fragment instanceof WeekFragment) {
			weekFragment = (WeekFragment) fragment;
		} else if (fragment instanceof MonthFragment) {
			monthFragment = (MonthFragment) fragment;
		}
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;

		// 分别显示周数据和月数据页面
		switch (position) {
		case 0:
			fragment = weekFragment;
			break;
		case 1:
			fragment = monthFragment;
			break;
		default:
			fragment = new Fragment();
			break;
		}

		return fragment;
	}
}
