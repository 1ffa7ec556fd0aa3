package com.belrevex.lepaoplus.module.component.swipeListView;

/**
 * Callback class
 */
public interface SwipeListViewListener {

	/**
	 * Called when open animation finishes
	 * 
	 * @param position
	 *          Item position
	 * @param toRight
	 *          If should be opened toward the right
	 */
	public void onOpened(int position, boolean toRight);

	/**
	 * Called when close animation finishes
	 * 
	 * @param position
	 *          Item position
	 * @param fromRight
	 *          If should be closed from right to left
	 */
	public void onClosed(int position, boolean fromRight);

	/**
	 * Called when option dismiss animation finishes
	 * 
	 * @param reverseSortedPositions
	 *          All dismissed positions
	 */
	public void onDismiss(int[] reverseSortedPositions);

	/**
	 * Called when open animation starts
	 * 
	 * @param position
	 *          Item position
	 * @param action
	 *          Current action SWIPE_ACTION_REVEAL, SWIPE_ACTION_DISMISS or
	 *          SWIPE_ACTION_CHOICE
	 * @param right
	 *          If should be opened toward the right
	 */
	public void onStartOpen(int position, int action, boolean right);

	/**
	 * Called when close animation starts
	 * 
	 * @param position
	 *          Item position
	 * @param right
	 *          If should be closed toward the right
	 */
	public void onStartClose(int position, boolean right);

	/**
	 * Called when user clicks on a front view
	 * 
	 * @param position
	 *          Item position
	 */
	public void onClickFrontView(int position);

	/**
	 * Called when user clicks on back view
	 * 
	 * @param position
	 *          Back view position
	 */
	public void onClickBackView(int position);

	/**
	 * Unlike the item callbacks, this one carries no position, so an implementation that needs a
	 * row index has to read it from the list itself.
	 */
	public void onFirstListItem();

	/**
	 * Like every method in this interface, this one has no default body, so each implementing
	 * class must provide it, even if only as an empty method.
	 */
	public void onLastListItem();

	/**
	 * Called when the user starts a choice
	 * 
	 */
	public void onChoiceStarted();

	/**
	 * Called when the user ends a choice
	 * 
	 */
	public void onChoiceEnded();

	/**
	 * Called when user is in a choice state and has selected to delete a row N
	 * choices were made
	 * 
	 * @param position
	 *          Position of the changed item
	 * @param selected
	 *          Whether the item is selected
	 */
	public void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when is necessary change swipe mode {@link SwipeListView#SWIPE_MODE_NONE},
	 * {@link SwipeListView#SWIPE_MODE_BOTH}, {@link SwipeListView#SWIPE_MODE_LEFT} or {@link
	 * SwipeListView#SWIPE_MODE_RIGHT}
	 * 
	 * @param position
	 *          of row
	 * @return new swipe mode
	 */
	public int onChangeSwipeMode(int position);

	/**
	 * Called when user is moving the item
	 * 
	 * @param position
	 *          Current position
	 * @param x
	 *          Current x translation of the item in relation to the opened position
	 */
	public void onMove(int position, float x);

	/**
	 * Called when the list changed
	 */
	public void onListChanged();

}
