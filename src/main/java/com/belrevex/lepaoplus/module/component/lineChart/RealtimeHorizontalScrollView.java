/*
 * A horizontal scroll view that records whether a touch gesture is under way, so RealtimeChart can
 * hold off its auto-scroll while the user drags.
 */
package com.belrevex.lepaoplus.module.component.lineChart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class RealtimeHorizontalScrollView extends HorizontalScrollView{

	private static final String TAG = "RealtimeHorizontalScrollView";
	/**
	 * The flag is volatile, so a read from a thread other than the one handling touch events sees
	 * the latest value.
	 */
	private volatile boolean isTouching;	//触摸锁
	
	

	public RealtimeHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RealtimeHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RealtimeHorizontalScrollView(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Down and move set the flag, up and cancel clear it, and every event is still passed to
		// the normal scrolling handling.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	public boolean isTouching(){
		return isTouching;
	}

}
