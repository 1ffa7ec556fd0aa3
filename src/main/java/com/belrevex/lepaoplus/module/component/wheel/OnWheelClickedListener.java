package com.belrevex.lepaoplus.module.component.wheel;

/**
 * Interface OnWheelClickedListener. Wheel item clicked listener class.
 * <p>The onItemClicked() is called when user click on some wheel item. It also delivers the index
 * of the item clicked.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
