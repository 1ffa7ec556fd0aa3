/*
 * Callback given a MagicHorizontalScrollView with its new and previous x and y scroll positions.
 */
package com.belrevex.lepaoplus.module.welcome;

public interface MagicHorizontalScrollViewListener {
            public  void onScrollChanged(MagicHorizontalScrollView scrollView,
                                         int x, int y, int oldx, int oldy);
}
