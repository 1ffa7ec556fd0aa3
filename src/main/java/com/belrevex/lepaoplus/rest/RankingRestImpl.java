/*
 * Fetches ranking lists from the server: a head list, a paged list by type, and a list around the
 * current user within RADIUS. Each method posts the stored token and reads the ranks field as a
 * string. When that string is empty, is the literal text null, or parses to an empty list, the
 * method returns null. Callers must therefore treat null as "no rankings" rather than expecting an
 * empty list. JSON failures become MCJSONException.
 */
package com.belrevex.lepaoplus.rest;

import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCSharePreference;
import com.belrevex.lepaoplus.core.Page;
import com.belrevex.lepaoplus.core.exception.MCJSONException;
import com.belrevex.lepaoplus.core.http.Http;
import com.belrevex.lepaoplus.core.http.JsonUtil;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.ranking.RankingRest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingRestImpl extends RestBase implements RankingRest {

	/**
	 * Sent unchanged as the radius parameter of getAroundUserRank.
	 */
	public static final int RADIUS = 5;
	private static final String TAG = RankingRestImpl.class.getSimpleName();
	
	@Override
	public List<Ranking> getHeadRankingData() throws MCException{
		List<Ranking>list = null;
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try{
			// Posts to the same getRank endpoint as getRankingData, but with only the token and no
			// type or paging fields.
			String json = Http.post("https://magic.sportapp.example/magic/s/v1/exercise/getRank", new String[] { "token"}, new Object[] {token});

			String ranks=new JSONObject(json).getString("ranks");
			MCLog.i(TAG, "Headranks" + ranks);
			// When this guard fails, list is still null and is returned as null.
			if (ranks != null && !ranks.equals("") && !ranks.equalsIgnoreCase("null")) {
				list = JsonUtil.toList(ranks, Ranking.class);
				if (list == null || list.size() < 1) {
					return null;
				}
			}
			return list;
			
		}catch (JSONException e){
			e.printStackTrace();
			throw new MCJSONException();
		}
	}
	@Override
	public List<Ranking> getRankingData(int type, Page page) throws MCException {
		List<Ranking> list = null;
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try{
			String json = Http.post("https://magic.sportapp.example/magic/s/v1/exercise/getRank", new String[] { "token", "type", "pageIndex", "pageSize" }, new Object[] {token, type, page.getPageIndex(), page.getPageSize() });

				String ranks=new JSONObject(json).getString("ranks");
				// pageCount is written into the caller's Page before ranks are checked. The page
				// count is therefore updated even when the method returns null. The JSON is parsed
				// a second time just for this field.
				page.setPageCount(Integer.parseInt(new JSONObject(json).getString("pageCount")));
				
				MCLog.i(TAG, "ranks" + ranks);
				if (ranks != null && !ranks.equals("") && !ranks.equalsIgnoreCase("null")) {
					list = JsonUtil.toList(ranks, Ranking.class);
					if (list == null || list.size() < 1) {
						return null;
					}
				}
				return list;
				
		}catch (JSONException e){
			e.printStackTrace();
			throw new MCJSONException();
		}
	}
	

	@Override
	public List<Ranking> getAroundRankingData(int type) throws MCException {
		List<Ranking>list = null;
		String token = MCSharePreference.getString(MCSharePreference.TOKEN, null);
		try{
			// Sends the ranking type together with the fixed RADIUS of 5.
			String json = Http.post("https://magic.sportapp.example/magic/s/v1/exercise/getAroundUserRank", new String[] { "token", "type","radius"}, new Object[] {token, type,RADIUS});
			String ranks=new JSONObject(json).getString("ranks");
			if (ranks != null && !ranks.equals("") && !ranks.equalsIgnoreCase("null")) {
				list = JsonUtil.toList(ranks, Ranking.class);
				if (list == null || list.size() < 1) {
					return null;
				}
				return list;
			}
			return list;
		}catch (JSONException e){
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

}
