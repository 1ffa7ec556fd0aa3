/*
 * Builds wheel item views as single-line TextViews. getItem range-checks the index, reuses a
 * recycled TextView when it is given one, fills it with the subclass text from getItemText, then
 * applies the shared style.
 */
package com.belrevex.lepaoplus.module.component.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are one line of text. Subclasses give the text of an index.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	// 默认文字颜色
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	// 默认文字大小(sp)
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置文字大小(sp)
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 返回索引对应的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index yields null, so the caller gets no view instead of an exception.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView;
		// Any other kind of convertView is ignored and a new TextView is created.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
		}
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		// The style is applied on every call, so a reused view also picks up a textSize changed
		// since it was last styled.
		configureTextView(textView);
		return textView;
	}

	/**
	 * 设置文字样式：居中、单行、默认颜色和大小
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// Six density-independent pixels are converted to pixels, so a density of 2.0 gives 12 px
		// of padding on every side.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
	}
}
