package com.belrevex.lepaoplus.module.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 水平滚动条：滚动位置变化时通知 MagicHorizontalScrollViewListener
 */
public class MagicHorizontalScrollView extends HorizontalScrollView {

	private MagicHorizontalScrollViewListener scrollViewListener = null;

	public MagicHorizontalScrollView(Context context) {
		super(context);
	}

	public MagicHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(MagicHorizontalScrollViewListener scrollViewListener) {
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
