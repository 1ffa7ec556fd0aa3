/*
 * Backs a ListView of ranking rows, each showing the rank, avatar, nickname, distance and, for the
 * top three, a trophy. Callers add entries with addList, which merges them without duplicates.
 * They must also call setListView so avatars that load late can be placed. getView tags each
 * avatar view with its portrait URL and asks AsyncImageLoader for the drawable; imageLoaded later
 * looks up the view by that URL and sets its background.
 */
package com.belrevex.lepaoplus.module.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.model.ranking.Ranking;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.component.CircleImageView;
import com.belrevex.lepaoplus.util.AsyncImageLoader;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class RankingListAdapter extends BaseAdapter implements AsyncImageLoader.ImageCallback {
	/**
	 * One holder field is shared by all getView calls and holds the row bound last, so it is
	 * meaningful only within a single call.
	 */
	private ViewHolder viewholder;
	private Context mContext;
	private List<Ranking> entityList;
	private AsyncImageLoader asyImageLoader;
	/**
	 * imageLoaded needs this: while it is null, avatars that load late are dropped and rows keep
	 * the default image.
	 */
	private ListView listView;
	/**
	 * Compile-time constants, so the switch in getView can use them as case labels; they are
	 * compared with sort values, not list positions.
	 */
	private final int rankingFirst = 1;
	private final int rankingSecond = 2;
	private final int rankingThree = 3;
	/**
	 * Null when the one-argument constructor is used; then no row is shown as "me".
	 */
	private User user = null;

	class ViewHolder {

		ImageView leftIcon;
		TextView rankingId;
		CircleImageView avatarView;
		TextView userName;
		TextView runDistance;
		ImageView trophy;
	}

	public RankingListAdapter(Context context, User user) {
		mContext = context;
		this.user = user;
		asyImageLoader = new AsyncImageLoader(this);
	}

	public RankingListAdapter(Context context) {
		this(context, null);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void addList(List<Ranking> list) {
		// The first list is kept by reference, so later appends and clear() change the caller's
		// list as well.
		if (entityList == null) {
			entityList = list;
		} else {
			Iterator<Ranking> iterator = list.iterator();
			while (iterator.hasNext()) {
				Ranking rInfo = iterator.next();
				// Appends only entries that contains() does not find, e.g. [a, b] followed by [b,
				// c] gives [a, b, c].
				if (!entityList.contains(rInfo)) {
					entityList.add(rInfo);
				}
			}
		}

		notifyDataSetChanged();
	}

	public List<Ranking> getList() {
		return entityList;
	}

	public void clear() {
		if (entityList != null) {
			entityList.clear();
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return (entityList == null) ? 0 : entityList.size();
	}

	public Object getItem(int position) {
		// Positions outside the list give null.
		if (position >= 0 && position < entityList.size()) {
			return entityList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 跑团距离四舍五入，保留两位小数
	 * 
	 * @param math
	 *            传递distance
	 * @return 距离
	 */
	private String MathRound(String math) {
		String sMath = "";

		if (null != math && !"".equals(math)) {
			// Null or empty input gives "", so the row shows the format text with an empty
			// distance.
			double dMath = Math.round(Integer.parseInt(math)) / 1000.0;
			DecimalFormat df = new DecimalFormat("0.00");
			sMath = df.format(dMath);
		}
		return sMath;
	}

	/**
	 * 加载item
	 */
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions outside the list return null instead of a row.
		if (position >= 0 && position < entityList.size()) {
			Ranking ranking = entityList.get(position);
			// Only new rows are inflated and searched for their children; recycled rows take the
			// holder from their tag, so every field below is set again on each call.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_ranking_item, null);
				viewholder.leftIcon = (ImageView) convertView
						.findViewById(R.id.left_icon);
				viewholder.rankingId = (TextView) convertView
						.findViewById(R.id.ranking_id);
				viewholder.avatarView = (CircleImageView) convertView
						.findViewById(R.id.avatar);
				viewholder.userName = (TextView) convertView
						.findViewById(R.id.username);
				viewholder.runDistance = (TextView) convertView
						.findViewById(R.id.run_distance);
				viewholder.trophy = (ImageView) convertView
						.findViewById(R.id.trophy);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			// 排行
			viewholder.rankingId.setText(ranking.getSort() + "");

			// 头像
			viewholder.avatarView.setTag(ranking.getPortrait());
			// The tag is set before the load so imageLoaded can find this view; a recycled row's
			// tag is overwritten, so a late image for the old URL no longer reaches it.
			Drawable imageDrawable = asyImageLoader.loadDrawable(ranking
					.getPortrait());

			// The avatar is set as the background; setBackground exists only from SDK 16, so older
			// versions use setBackgroundDrawable.
			if (imageDrawable != null) {
				if (android.os.Build.VERSION.SDK_INT < 16) {
					viewholder.avatarView.setBackgroundDrawable(imageDrawable);
				} else {
					viewholder.avatarView.setBackground(imageDrawable);
				}
			} else {
				viewholder.avatarView
						.setBackgroundResource(R.drawable.avatar_default_blue);
			}

			// 用户名
			if (ranking.getNickname() != null) {
				// The user's own row is found by nickname alone, comparing it with the user's
				// nickname; that row gets the "me" label and the left marker.
				if (user != null && user.getNickname() != null
						&& user.getNickname().equals(ranking.getNickname())) {
					viewholder.userName.setText(mContext.getText(R.string.me));
					viewholder.leftIcon.setVisibility(View.VISIBLE);
				} else {
					viewholder.userName.setText(ranking.getNickname());
					viewholder.leftIcon.setVisibility(View.GONE);
				}

			} else {
				// A recycled row must not keep the previous entry's name or marker.
				viewholder.userName.setText("");
				viewholder.leftIcon.setVisibility(View.GONE);
			}

			// 运动距离,精确到小数点后两位,单位为公里(km)
			viewholder.runDistance.setText(String.format(
					mContext.getString(R.string.run_distance),
					MathRound(ranking.getDistance())));

			// 奖杯显示
			switch (ranking.getSort()) {
			// Sort values 1 to 3 get their trophy; any other value hides it, which also clears a
			// trophy left on a recycled row.
			case rankingFirst:
				viewholder.trophy.setVisibility(View.VISIBLE);
				viewholder.trophy.setBackgroundResource(R.drawable.trophy1);
				break;
			case rankingSecond:
				viewholder.trophy.setVisibility(View.VISIBLE);
				viewholder.trophy.setBackgroundResource(R.drawable.trophy2);
				break;
			case rankingThree:
				viewholder.trophy.setVisibility(View.VISIBLE);
				viewholder.trophy.setBackgroundResource(R.drawable.trophy3);
				break;
			default:
				viewholder.trophy.setVisibility(View.GONE);
				break;
			}

			return convertView;
		}

		return null;
	}

	/*
	 * 下载图片的回调
	 * 
	 * @see
	 * com.belrevex.lepaoplus.util.AsyncImageLoader.ImageCallback#imageLoaded
	 * (android.graphics.drawable.Drawable, java.lang.String)
	 */
	@SuppressLint("NewApi")
	@Override
	public void imageLoaded(Drawable imageDrawable, String imageUrl) {

		// findViewWithTag returns the first view whose tag equals the URL; if the row has scrolled
		// away or been recycled to another URL, nothing is updated.
		if (listView != null && imageDrawable != null) {
			ImageView imagViewTag = (ImageView) listView
					.findViewWithTag(imageUrl);

			if (imagViewTag != null) {
				if (android.os.Build.VERSION.SDK_INT < 16) {
					imagViewTag.setBackgroundDrawable(imageDrawable);
				} else {
					imagViewTag.setBackground(imageDrawable);
				}
			}
		}

	}
}
