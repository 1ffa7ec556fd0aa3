/*
 * Builds alpha animations that fade a view fully in or fully out over a given time; the caller
 * starts them on a view.
 */
package com.belrevex.lepaoplus.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtil {

	/**
	 * Fades a view in over duration ms.
	 */
	public static Animation getVisibleAnimation(long duration) {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		// Keeps the end alpha after the animation finishes, so a faded-in view does not snap back
		// to transparent.
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Fades a view out over duration ms.
	 */
	public static Animation getINVisibleAnimation(long duration) {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		return anim;
	}
}
