/*
 * Extends ListView so rows can be dragged sideways to reveal a back view, handing all swipe state
 * and gestures to one SwipeListViewTouchListener created in init. The list feeds that listener
 * touch events by two routes: as its OnTouchListener, and from onInterceptTouchEvent, which lets
 * it see presses that the rows themselves consume. Adapters must call recycle from getView so
 * reused row views get the right open position and click handlers.
 */
package com.belrevex.lepaoplus.module.component.swipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrevex.lepaoplus.R;

/**
 * 可左右滑动条目的ListView。条目布局里id为front的视图是前景,滑开后露出id为back的背景视图
 */
public class SwipeListView extends ListView {

	/** 使用列表自己的滑动模式(供SwipeListViewListener.onChangeSwipeMode返回) */
	public static final int SWIPE_MODE_DEFAULT = -1;
	/**
	 * Checked by SwipeListViewTouchListener.canOpen: NONE blocks both directions, RIGHT blocks
	 * left swipes and LEFT blocks right swipes.
	 */
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;

	/** 滑开露出背景视图 */
	public static final int SWIPE_ACTION_REVEAL = 0;
	/** 该方向不响应滑动 */
	public static final int SWIPE_ACTION_NONE = 3;

	private SwipeListViewTouchListener touchListener;

	public SwipeListView(Context context) {
		super(context);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Row layouts must contain views with these ids; a row without a front view is never
		// swiped.
		touchListener = new SwipeListViewTouchListener(this, R.id.front, R.id.back);
		setOnTouchListener(touchListener);
		setOnScrollListener(touchListener.getmOnScrollListener());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Open-row state is keyed by list position, so it is cleared before positions from the new
		// adapter could be matched against it.
		touchListener.resetItems();
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					touchListener.onListChanged();
				}

				@Override
				public void onInvalidated() {
					touchListener.onListChanged();
				}
			});
		}
	}

	/**
	 * 适配器在getView中调用:按条目的打开状态摆好前景视图,并绑定前景、背景的点击
	 */
	public void recycle(View convertView, int position) {
		touchListener.prepareItem(convertView, position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isEnabled()) {
			// 条目本身会接收按下事件,这里先让滑动监听看到,横向滑动开始后由列表接管
			touchListener.onTouch(this, ev);
			// Returning true takes the rest of the gesture away from the row, which then receives
			// ACTION_CANCEL, and later moves reach the list's own OnTouchListener.
			if (touchListener.isSwiping()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public SwipeListViewTouchListener getTouchListener() {
		return touchListener;
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		touchListener.setSwipeListViewListener(swipeListViewListener);
	}

	public void setSwipeMode(int swipeMode) {
		touchListener.setSwipeMode(swipeMode);
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		touchListener.setSwipeActionLeft(swipeActionLeft);
	}

	public void setSwipeActionRight(int swipeActionRight) {
		touchListener.setSwipeActionRight(swipeActionRight);
	}

	/** 向左滑开后前景视图仍露出的宽度 */
	public void setOffsetLeft(float offsetLeft) {
		touchListener.setLeftOffset(offsetLeft);
	}

	/** 向右滑开后前景视图仍露出的宽度 */
	public void setOffsetRight(float offsetRight) {
		touchListener.setRightOffset(offsetRight);
	}

	public void setAnimationTime(long animationTime) {
		touchListener.setAnimationTime(animationTime);
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
	}
}
