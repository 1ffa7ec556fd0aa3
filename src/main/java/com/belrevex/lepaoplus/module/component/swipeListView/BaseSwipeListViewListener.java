/*
 * Gives every SwipeListViewListener callback an empty body so a subclass overrides only the events
 * it needs. SwipeListViewTouchListener starts with an instance of it and falls back to one when
 * given null, so it calls callbacks without null checks.
 */
package com.belrevex.lepaoplus.module.component.swipeListView;

/**
 * SwipeListViewListener的空实现,只需覆盖关心的回调
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	/**
	 * 默认沿用列表设置的滑动模式
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		// SwipeListViewTouchListener.canOpen reads this value as "use the list-wide swipe mode",
		// so by default every row follows SwipeListView.setSwipeMode.
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onListChanged() {
	}
}
