/*
 * Fetches ranking lists from RankingRest. The head ranking is requested on an AsyncTask, and the
 * callback receives the result in onPostExecute. The total and around lists run on the calling
 * thread and throw MCException to it.
 */
package com.belrevex.lepaoplus.mediator;

import android.os.AsyncTask;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.ranking.RankingRest;

import java.util.List;

public class RankingMediator {

	private static final String TAG = "RankingMediator";

	public interface OnRankingGet {
		void rankingGet(List<Ranking> rankings);
	}

	public interface OnHeadRankingGet {

		void headRankingGet(List<Ranking> rankings);
	}

	public final static int WEEK = 0;
	public final static int MONTH = 1;

	private RankingRest rankingRest;

	public RankingMediator(RankingRest rankingRest) {

		this.rankingRest = rankingRest;
	}

	/**
	 * 异步获取排行榜头部数据
	 */
	public synchronized void requestHeadRanking(
			final OnHeadRankingGet onHeadRankingGet) {

		MCLog.i(TAG, "requestHeadRanking");
		// The synchronized method only guards starting the task, not the fetch itself. An
		// MCException is printed and swallowed, so the callback then receives null instead of a
		// list.
		new AsyncTask<Object, Object, List<Ranking>>() {

			@Override
			protected List<Ranking> doInBackground(Object... params) {
				List<Ranking> rankings = null;
				try {
					rankings = refreshHeadRankingData();
				} catch (MCException e) {

					e.printStackTrace();
				}
				return rankings;
			}

			@Override
			protected void onPostExecute(List<Ranking> result) {
				super.onPostExecute(result);

				onHeadRankingGet.headRankingGet(result);
			}
		}.execute();
	}

	private List<Ranking> refreshHeadRankingData() throws MCException {

		return rankingRest.getHeadRankingData();
	}

	/**
	 * The Page argument is passed unchanged to the REST client.
	 */
	public List<Ranking> getTotalRankingData(int regionType, Page page)
			throws MCException {
		return rankingRest.getRankingData(regionType, page);
	}

	public List<Ranking> getAroundRankingData(int regionType) throws MCException {
		return rankingRest.getAroundRankingData(regionType);
	}
}
