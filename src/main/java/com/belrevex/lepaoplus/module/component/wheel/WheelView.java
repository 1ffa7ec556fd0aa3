/*
 * Shows a vertical picker by keeping the selected index plus a pixel offset from it, turning
 * drags, flings and taps into an absolute scroll position and snapping to the nearest row when
 * motion stops. Each measure pass recycles all children and rebuilds a fixed window of rows around
 * the selected index, reusing old views through two caches; onLayout then places them using the
 * offset. Flings and animated selection run through a Scroller that computeScroll advances on each
 * draw, changing the selection and notifying listeners as rows are crossed. Fades and centre lines
 * are painted over the children in dispatchDraw.
 */
package com.belrevex.lepaoplus.module.component.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.belrevex.lepaoplus.module.component.wheel.adapters.WheelViewAdapter;

/**
 * 滚轮选择控件：竖直排列适配器给出的条目，居中的条目为当前项。可拖动、快速滑动，停下时对齐到最近的条目。
 * 当前项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends ViewGroup {

	// 可见条目数
	private static final int VISIBLE_ITEMS = 5;
	// 对齐动画时长(ms)
	private static final int SCROLL_DURATION = 400;
	// 上下渐隐颜色
	private static final int SHADOW_COLOR = 0xEEFFFFFF;
	// 中间选中框线颜色
	private static final int CENTER_LINE_COLOR = 0xFF3FB1E6;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	// 相对当前项的滚动偏移(像素)，在 (-itemHeight/2, itemHeight/2] 内
	private int scrollingOffset = 0;
	private int itemHeight = 0;
	// 各条目的最大宽度，-1 表示需要重新测量
	private int itemsWidth = -1;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private boolean isScrolling;

	// 复用的条目视图
	private final List<View> itemCache = new LinkedList<View>();
	/**
	 * Holds views tagged EMPTY_TAG, used for blank slots past either end, kept apart from item
	 * views so each kind goes back only to its own supplier.
	 */
	private final List<View> emptyCache = new LinkedList<View>();

	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * 设置适配器。当前项不变，调用者需要时自行 setCurrentItem。
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// 旧适配器的视图不能交给新适配器复用
		removeAllViewsInLayout();
		itemCache.clear();
		emptyCache.clear();
		invalidateWheel();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 设置当前项。没有适配器或索引越界时不变。
	 * @param animated 为 true 时滚动过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Animation needs a measured row height; before the first measure the selection jumps
		// instead.
		if (animated && itemHeight > 0) {
			int start = getScrollPosition();
			scroller.forceFinished(true);
			// Listeners are notified step by step as computeScroll crosses each row, not once with
			// the final index.
			scroller.startScroll(0, start, 0, index * itemHeight - start, SCROLL_DURATION);
			isScrolling = true;
			invalidate();
			return;
		}
		scroller.forceFinished(true);
		isScrolling = false;
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	private void invalidateWheel() {
		itemsWidth = -1;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	// 内容的绝对滚动位置：0 表示第一项居中
	private int getScrollPosition() {
		return currentItem * itemHeight + scrollingOffset;
	}

	/**
	 * 滚动到绝对位置(限制在首项与末项之间)，并更新当前项
	 */
	private void setScrollPosition(int position) {
		int count = getItemsCount();
		if (count == 0 || itemHeight <= 0) {
			return;
		}
		int max = (count - 1) * itemHeight;
		if (position < 0) {
			position = 0;
		} else if (position > max) {
			position = max;
		}
		// Rounds to the nearest row: with rows 40 px high, position 130 gives item (130 + 20) / 40
		// = 3 and offset 10, while 150 gives item 4 and offset -10.
		int item = (position + itemHeight / 2) / itemHeight;
		scrollingOffset = position - item * itemHeight;
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	// 对齐到最近的条目
	private void justify() {
		// Scrolls the leftover offset back to zero; when the offset is already zero it ends the
		// scrolling state, which is what stops computeScroll from running again.
		if (scrollingOffset != 0) {
			int start = getScrollPosition();
			scroller.startScroll(0, start, 0, -scrollingOffset, SCROLL_DURATION);
			isScrolling = true;
			invalidate();
		} else {
			isScrolling = false;
		}
	}

	@Override
	public void computeScroll() {
		// Only runs while a fling, snap or animated selection is active, so ordinary redraws never
		// move the wheel.
		if (!isScrolling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			setScrollPosition(scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished()) {
				justify();
			}
		} else {
			justify();
		}
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops any fling or snap in place, leaving the wheel where the finger
			// caught it.
			scroller.forceFinished(true);
			isScrolling = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the movement since the previous event, positive when the finger moves
			// up, so dragging up advances to later rows.
			setScrollPosition(getScrollPosition() + (int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int count = getItemsCount();
			if (count == 0 || itemHeight <= 0) {
				return false;
			}
			scroller.forceFinished(true);
			// The velocity is negated because moving the finger down should show earlier rows; the
			// scroller's Y bounds match the clamp in setScrollPosition.
			scroller.fling(0, getScrollPosition(), 0, (int) -velocityY, 0, 0, 0,
					(count - 1) * itemHeight);
			isScrolling = true;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点击上下的条目时滚到该条目
			if (itemHeight > 0) {
				// Rounds the tap distance from centre to whole rows, away from zero: with height
				// 200 and 40 px rows, a tap at y 150 gives (50 + 20) / 40 = 1, the next row, and y
				// 60 gives (-40 - 20) / 40 = -1.
				int distance = (int) e.getY() - getHeight() / 2;
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				if (items != 0) {
					setCurrentItem(currentItem + items, true);
				}
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches even when disabled or empty, so they are not handed on to the parent.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A drag that ended without a fling snaps here; after a fling isScrolling is already set
		// and computeScroll snaps once the fling stops.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isScrolling) {
			justify();
		}
		return true;
	}

	// ---------------- 条目视图 ----------------

	private static final Object EMPTY_TAG = new Object();

	// 第一个显示的条目索引（可能为负，表示空白）
	private int firstShownIndex;

	private View getItemView(int index) {
		// Offers any cached item view as the convert view; the adapter may return it, another
		// view, or null, which falls back to a blank slot.
		View cached = itemCache.isEmpty() ? null : itemCache.remove(0);
		View view = viewAdapter.getItem(index, cached, this);
		if (view == null) {
			view = getEmptyView();
		}
		return view;
	}

	private View getEmptyView() {
		View cached = emptyCache.isEmpty() ? null : emptyCache.remove(0);
		View view = viewAdapter == null ? null : viewAdapter.getEmptyItem(cached, this);
		if (view == null) {
			view = cached != null ? cached : new View(getContext());
		}
		view.setTag(EMPTY_TAG);
		return view;
	}

	private void recycleChildren() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getTag() == EMPTY_TAG) {
				emptyCache.add(child);
			} else {
				itemCache.add(child);
			}
		}
		removeAllViewsInLayout();
	}

	/**
	 * 重建可见范围内的条目视图
	 */
	private void buildChildren() {
		recycleChildren();
		if (viewAdapter == null) {
			return;
		}
		// half is 5 / 2 + 1 = 3, so seven rows from currentItem - 3 to currentItem + 3 are built,
		// one more on each side than the five visible rows need.
		int half = VISIBLE_ITEMS / 2 + 1;
		// Can be negative near the start; onLayout relies on it to place child i at row
		// firstShownIndex + i.
		firstShownIndex = currentItem - half;
		int count = getItemsCount();
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View child = (i >= 0 && i < count) ? getItemView(i) : getEmptyView();
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			ensureLayoutParams(child);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
		}
	}

	// 条目视图不在任何布局中时也要有布局参数，否则测量后再改文字会出错
	private static void ensureLayoutParams(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 条目高度：取第一项的测量高度
	 */
	private int measureItemHeight(int widthSpec) {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		// Measured at the exact content width with unlimited height, so the first item decides the
		// height of every row.
		View view = viewAdapter.getItem(0, null, this);
		if (view == null) {
			return 0;
		}
		ensureLayoutParams(view);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		buildChildren();

		// 宽度：未指定确切宽度时取各条目的最大宽度
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			if (itemsWidth < 0) {
				int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				itemsWidth = 0;
				View probe = null;
				// Measures every item, reusing the previous probe as the convert view; the cost
				// grows with the item count, which is why the result is kept in itemsWidth.
				for (int i = 0; i < getItemsCount(); i++) {
					probe = viewAdapter.getItem(i, probe, this);
					if (probe != null) {
						ensureLayoutParams(probe);
						probe.measure(unspecified, unspecified);
						itemsWidth = Math.max(itemsWidth, probe.getMeasuredWidth());
					}
				}
			}
			width = Math.max(getSuggestedMinimumWidth(), itemsWidth) + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int measured = measureItemHeight(childWidthSpec);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = measured * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		// If no item could be measured, the row height comes from the view height instead: 200 px
		// with no padding gives 40 px rows.
		itemHeight = measured > 0 ? measured : (height - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;

		int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerY = (b - t) / 2;
		int left = getPaddingLeft();
		int right = r - l - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			int index = firstShownIndex + i;
			// With height 200, 40 px rows and offset 10, the selected row's top is 100 - 20 + 0 -
			// 10 = 70, and each neighbour sits 40 px above or below; a positive offset shifts
			// everything up.
			int top = centerY - itemHeight / 2 + (index - currentItem) * itemHeight - scrollingOffset;
			getChildAt(i).layout(left, top, right, top + itemHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (itemHeight <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int centerTop = height / 2 - itemHeight / 2;
		int centerBottom = centerTop + itemHeight;
		// 上下渐隐
		shadowPaint.setShader(new LinearGradient(0, 0, 0, centerTop, SHADOW_COLOR, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
		// Each gradient runs from SHADOW_COLOR at the outer edge to transparent at the centre
		// band, fading the rows above and below; the shaders are rebuilt on every draw from the
		// current size.
		canvas.drawRect(0, 0, width, centerTop, shadowPaint);
		shadowPaint.setShader(new LinearGradient(0, height, 0, centerBottom, SHADOW_COLOR,
				0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, centerBottom, width, height, shadowPaint);
		// 选中框
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerBottom, width, centerBottom, linePaint);
	}
}
