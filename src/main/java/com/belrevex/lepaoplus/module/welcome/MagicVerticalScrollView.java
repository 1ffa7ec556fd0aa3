package com.belrevex.lepaoplus.module.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 垂直滚动条：滚动位置变化时通知 MagicVerticalScrollViewListener
 */
public class MagicVerticalScrollView extends ScrollView {

	private MagicVerticalScrollViewListener scrollViewListener = null;

	public MagicVerticalScrollView(Context context) {
		super(context);
	}

	public MagicVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(MagicVerticalScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
