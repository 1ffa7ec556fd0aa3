/*
 * The same scroll callback for a MagicVerticalScrollView.
 */
package com.belrevex.lepaoplus.module.welcome;

public interface MagicVerticalScrollViewListener {
            public  void onScrollChanged(MagicVerticalScrollView scrollView,
                                         int x, int y, int oldx, int oldy);
}
