package com.belrevex.lepaoplus.model.ranking;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.Page;

import java.util.List;

/**
 * Ranking queries. Each one declares MCException, so callers must handle a failed call.
 */
public interface RankingRest {
	/**
	 * 获取排行榜信息
	 * 
	 * @param type
	 * @param page
	 * @throws MCException
	 */
	public List<Ranking> getRankingData(int type, Page page) throws MCException;
	
	
	/**
	 * 获取登陆用户前后的排名
	 * @param type
	 * @throws MCException
	 */
	public List<Ranking> getAroundRankingData(int type) throws MCException;
	
	/**
	 * 获取排行榜前几名信息
	 * @throws MCException
	 */
	public List<Ranking> getHeadRankingData() throws MCException;

}
