package com.belrevex.lepaoplus.module.component.wheel;

/**
 * Interface OnWheelScrollListener. Wheel scrolled listener class.
 * <p>The onScrollingStarted() method is called when the user (or system by some reason) just start
 * scrolling wheel view. The onScrollingFinished() is called when wheel view stops scrolling and becomes
 * idle.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose scrolling was initiated
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose scrolling was initiated
     */
    void onScrollingFinished(WheelView wheel);
}
