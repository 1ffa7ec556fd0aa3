/*
 * Drives the horizontal swipe of SwipeListView rows: a press on an enabled row with a front view
 * starts tracking, sideways movement past the touch slop drags that front view, and release
 * animates it open or closed. Which rows are open, and to which side, is kept in two
 * SparseBooleanArrays keyed by adapter position, and prepareItem reapplies it to recycled views.
 * Per-gesture fields are valid only between a successful findDownItem and resetGesture. The scroll
 * listener pauses swipes while the list is dragged and closes open rows once scrolling starts.
 */
package com.belrevex.lepaoplus.module.component.swipeListView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * SwipeListView的触摸处理:横向拖动条目的前景视图,松手后滑开或合上;
 * 列表滚动时暂停滑动并合上已滑开的条目
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	private final SwipeListView swipeListView;
	private final int swipeFrontView;
	private final int swipeBackView;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private SwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener();
	private int swipeMode = SwipeListView.SWIPE_MODE_BOTH;
	private int swipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
	private float leftOffset = 0;
	private float rightOffset = 0;
	private long animationTime;
	private boolean swipeOpenOnLongPress = true;

	/** 已滑开的条目及其方向,按列表位置记录 */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	/**
	 * Only meaningful for positions that are true in opened; entries are put and deleted together
	 * with it.
	 */
	private final SparseBooleanArray openedRight = new SparseBooleanArray();

	// 当前手势
	private int viewWidth = 1;
	private float downX;
	private float downY;
	private int downPosition = ListView.INVALID_POSITION;
	private View frontView;
	private VelocityTracker velocityTracker;
	private boolean swiping;
	private boolean swipingRight;
	/** 列表被拖动滚动时不响应滑动 */
	private boolean paused;
	private boolean isFirstItem;
	private boolean isLastItem;

	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a finger drag of the list pauses swiping; a fling after release does not, but
			// any non-idle state still closes open rows.
			paused = scrollState == SCROLL_STATE_TOUCH_SCROLL;
			if (scrollState != SCROLL_STATE_IDLE) {
				closeOpenedItems();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Callbacks fire only on the transition into an edge, not on every scroll frame, and
			// an empty list never counts as at the first or last item.
			boolean first = totalItemCount > 0 && firstVisibleItem == 0;
			if (first && !isFirstItem) {
				swipeListViewListener.onFirstListItem();
			}
			isFirstItem = first;
			boolean last = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			if (last && !isLastItem) {
				swipeListViewListener.onLastListItem();
			}
			isLastItem = last;
		}
	};

	public SwipeListViewTouchListener(SwipeListView swipeListView, int swipeFrontView, int swipeBackView) {
		this.swipeListView = swipeListView;
		this.swipeFrontView = swipeFrontView;
		this.swipeBackView = swipeBackView;
		ViewConfiguration vc = ViewConfiguration.get(swipeListView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = swipeListView.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	/** 列表的滚动监听;列表另设滚动监听时须把事件转给它 */
	public AbsListView.OnScrollListener getmOnScrollListener() {
		return mOnScrollListener;
	}

	void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener != null ? swipeListViewListener
				: new BaseSwipeListViewListener();
	}

	void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	void setLeftOffset(float leftOffset) {
		this.leftOffset = leftOffset;
	}

	void setRightOffset(float rightOffset) {
		this.rightOffset = rightOffset;
	}

	void setAnimationTime(long animationTime) {
		if (animationTime > 0) {
			this.animationTime = animationTime;
		}
	}

	void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	boolean isSwiping() {
		return swiping;
	}

	/** 换了适配器:所有条目回到合上状态 */
	void resetItems() {
		opened.clear();
		openedRight.clear();
		resetGesture();
	}

	void onListChanged() {
		swipeListViewListener.onListChanged();
	}

	/**
	 * 绑定条目视图:按打开状态摆好前景,并设置前景、背景的点击和前景的长按
	 */
	void prepareItem(View itemView, final int position) {
		// Rows without the front view are left as they are, and findDownItem also refuses to swipe
		// them.
		final View front = itemView.findViewById(swipeFrontView);
		if (front == null) {
			return;
		}
		// The listener is cleared before cancelling because cancel ends the animation, and would
		// otherwise fire onOpened or onClosed for the position this recycled view showed before.
		front.animate().setListener(null).cancel();
		front.setTranslationX(opened.get(position) ? openedX(openedRight.get(position)) : 0);
		front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeListViewListener.onClickFrontView(position);
			}
		});
		if (swipeOpenOnLongPress) {
			front.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (opened.get(position)) {
						animate(front, position, false, openedRight.get(position));
					} else {
						// A long press opens toward the right only when the list mode is RIGHT,
						// otherwise toward the left; canOpen still decides, including any
						// per-position mode.
						boolean right = swipeMode == SwipeListView.SWIPE_MODE_RIGHT;
						if (canOpen(position, right)) {
							animate(front, position, true, right);
						}
					}
					return true;
				}
			});
		} else {
			front.setOnLongClickListener(null);
			// Turned off explicitly after removing the listener so the front view stops taking
			// long presses.
			front.setLongClickable(false);
		}
		View back = itemView.findViewById(swipeBackView);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListViewListener.onClickBackView(position);
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Every gesture starts from a clean state; returning false leaves the press to the
				// rows and the list so taps and scrolling keep working.
				resetGesture();
				if (!paused) {
					findDownItem(event);
				}
				return false;

			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || paused) {
					return false;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				if (!swiping) {
					// A swipe needs more than the slop sideways and a vertical move under half the
					// sideways one: with slop 16, dx 30 and dy 10 start it, dx 30 and dy 20 do
					// not.
					if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
						startSwipe(deltaX > 0);
					}
					if (!swiping) {
						// 纵向移动交给列表滚动
						if (Math.abs(deltaY) > slop) {
							// Dropping the tracker means the rest of this gesture can no longer
							// become a swipe.
							resetGesture();
						}
						return false;
					}
				}
				move(deltaX);
				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (!swiping) {
					resetGesture();
					return false;
				}
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float velocityY = velocityTracker.getYVelocity();
				float x = frontView.getTranslationX();
				boolean open;
				// A fling counts only on ACTION_UP, within the platform velocity limits and more
				// horizontal than vertical; a cancelled gesture always uses the distance rule.
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(velocityX) >= minFlingVelocity
						&& Math.abs(velocityX) <= maxFlingVelocity
						&& Math.abs(velocityY) < Math.abs(velocityX)) {
					// 快速甩动:朝打开方向甩则打开,反之合上
					open = (velocityX > 0) == swipingRight;
				} else {
					// Otherwise the row opens when dragged past half its open offset: with width
					// 400 and rightOffset 100, openedX is 300, so a translation of 160 opens and
					// 140 closes.
					open = Math.abs(x) > Math.abs(openedX(swipingRight)) / 2;
				}
				animate(frontView, downPosition, open, swipingRight);
				resetGesture();
				return true;
			}

			default:
				return false;
		}
	}

	/** 找到按下位置的可滑动条目(含前景视图的启用条目) */
	private void findDownItem(MotionEvent event) {
		ListAdapter adapter = swipeListView.getAdapter();
		if (adapter == null) {
			return;
		}
		Rect rect = new Rect();
		int x = (int) event.getX();
		int y = (int) event.getY();
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View child = swipeListView.getChildAt(i);
			child.getHitRect(rect);
			if (!rect.contains(x, y)) {
				continue;
			}
			int position = swipeListView.getPositionForView(child);
			View front = child.findViewById(swipeFrontView);
			// The loop stops at the first child under the finger even when it is not swipeable, so
			// only that row can be picked.
			if (position != ListView.INVALID_POSITION && position < adapter.getCount()
					&& adapter.isEnabled(position) && front != null) {
				viewWidth = Math.max(child.getWidth(), 1);
				frontView = front;
				downPosition = position;
				downX = event.getRawX();
				downY = event.getRawY();
				// The tracker doubles as the marker that a swipeable row is under the finger;
				// ACTION_MOVE ignores the gesture without it.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			return;
		}
	}

	private void startSwipe(boolean right) {
		if (opened.get(downPosition)) {
			// 已滑开的条目只能朝合上的方向拖
			swipingRight = openedRight.get(downPosition);
			swiping = true;
			swipeListViewListener.onStartClose(downPosition, swipingRight);
		} else if (canOpen(downPosition, right)) {
			swipingRight = right;
			swiping = true;
			swipeListViewListener.onStartOpen(downPosition, SwipeListView.SWIPE_ACTION_REVEAL, right);
		}
		// Once swiping, parents of the list are asked not to take the gesture away.
		if (swiping) {
			swipeListView.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** 该条目能否朝此方向滑开:看滑动模式和该方向的动作 */
	private boolean canOpen(int position, boolean right) {
		int mode = swipeListViewListener.onChangeSwipeMode(position);
		if (mode == SwipeListView.SWIPE_MODE_DEFAULT) {
			mode = swipeMode;
		}
		if (mode == SwipeListView.SWIPE_MODE_NONE
				|| (right && mode == SwipeListView.SWIPE_MODE_LEFT)
				|| (!right && mode == SwipeListView.SWIPE_MODE_RIGHT)) {
			return false;
		}
		// Any action other than reveal, such as SWIPE_ACTION_NONE, blocks that direction even when
		// the mode allows it.
		return (right ? swipeActionRight : swipeActionLeft) == SwipeListView.SWIPE_ACTION_REVEAL;
	}

	private void move(float deltaX) {
		float open = openedX(swipingRight);
		// An open row's drag starts from its open offset: opened left at -300, a drag of +100
		// gives -200, and the clamp below keeps x between -300 and 0.
		float x = (opened.get(downPosition) ? open : 0) + deltaX;
		// 只在合上与滑开两个位置之间移动
		x = swipingRight ? Math.max(0, Math.min(x, open)) : Math.min(0, Math.max(x, open));
		frontView.setTranslationX(x);
		swipeListViewListener.onMove(downPosition, x);
	}

	/** 滑开后前景视图的横向位移 */
	private float openedX(boolean right) {
		int width = viewWidth > 1 ? viewWidth : swipeListView.getWidth();
		// With width 400, a right swipe opens to 400 - rightOffset and a left one to -(400 -
		// leftOffset), so an offset of 80 leaves 80 px of the front view showing.
		return right ? width - rightOffset : -(width - leftOffset);
	}

	private void animate(View view, final int position, final boolean open, final boolean right) {
		if (open) {
			// State changes at once, not at animation end, so prepareItem and later gestures
			// already see the target state mid-animation.
			opened.put(position, true);
			openedRight.put(position, right);
		} else {
			opened.delete(position);
			openedRight.delete(position);
		}
		// setListener replaces any earlier listener on this view's animator, so only the latest
		// open or close reports its end.
		view.animate().translationX(open ? openedX(right) : 0).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (open) {
							swipeListViewListener.onOpened(position, right);
						} else {
							swipeListViewListener.onClosed(position, right);
						}
					}
				});
	}

	/** 合上所有已滑开的条目 */
	private void closeOpenedItems() {
		if (opened.size() == 0) {
			return;
		}
		int first = swipeListView.getFirstVisiblePosition();
		// Only rows with an attached view animate closed; positions that are open but off screen
		// are dropped by the clear below without onStartClose or onClosed.
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			int position = first + i;
			if (opened.get(position)) {
				View front = swipeListView.getChildAt(i).findViewById(swipeFrontView);
				if (front != null) {
					boolean right = openedRight.get(position);
					swipeListViewListener.onStartClose(position, right);
					animate(front, position, false, right);
				}
			}
		}
		opened.clear();
		openedRight.clear();
	}

	private void resetGesture() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swiping = false;
		frontView = null;
		downPosition = ListView.INVALID_POSITION;
	}
}
