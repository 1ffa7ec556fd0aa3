package com.belrevex.lepaoplus.module.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;

/**
 * 分享对话框的列表：微信好友、微信朋友圈、QQ、QQ空间、新浪微博，
 * 顺序与 ShareUtil.showShareDialog 中 which 的取值一一对应。
 */
public class ShareListAdapter extends BaseAdapter {

	private static final int[] ICONS = { R.drawable.share_icon_weixin, R.drawable.share_icon_moments,
			R.drawable.share_icon_qq, R.drawable.share_icon_qzone, R.drawable.share_icon_weibo };

	private static final int[] NAMES = { R.string.share_weixin_friends, R.string.share_weixin_moments,
			R.string.share_qq, R.string.share_qzone, R.string.share_weibo };

	private Context context;

	public ShareListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getString(NAMES[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_list_item, parent, false);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.share_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.share_name);
		iconView.setImageResource(ICONS[position]);
		nameView.setText(NAMES[position]);
		return convertView;
	}
}
