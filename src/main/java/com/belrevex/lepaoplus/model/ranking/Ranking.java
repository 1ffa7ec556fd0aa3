package com.belrevex.lepaoplus.model.ranking;

/**
 * One row of a ranking: the place (sort, from 1), nickname, avatar URL and distance in metres as
 * the server sends it. In the head ranking, type is "0" for the week and "1" for the month, and
 * best is the number of runners ranked. Two rows are equal when place and nickname match.
 */
public class Ranking {

	private int sort;
	private String nickname;
	private String portrait;
	private String distance;
	private String type;
	private String best;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Ranking)) {
			return false;
		}
		Ranking other = (Ranking) o;
		return sort == other.sort && (nickname == null ? other.nickname == null : nickname.equals(other.nickname));
	}

	@Override
	public int hashCode() {
		return sort * 31 + (nickname == null ? 0 : nickname.hashCode());
	}

	public int getSort() {
		return sort;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getDistance() {
		return distance;
	}

	public String getType() {
		return type;
	}

	public String getBest() {
		return best;
	}
}
