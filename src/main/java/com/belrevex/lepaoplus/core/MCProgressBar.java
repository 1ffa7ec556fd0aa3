package com.belrevex.lepaoplus.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 带文字的横向进度条,在进度条中间显示"类型 进度/总数",如"上传 数据 3/10"。
 * setTextType、setMax、setProgress都可以在后台线程调用。
 */
public class MCProgressBar extends ProgressBar {

	private volatile String textType = "";
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();

	public MCProgressBar(Context context) {
		this(context, null);
	}

	public MCProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public MCProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** 设置进度文字前的类型,如"下载数据" */
	public void setTextType(String textType) {
		this.textType = textType == null ? "" : textType;
		postInvalidate();
	}

	/** 进度条上显示的文字 */
	public String getText() {
		return textType + " " + getProgress() + "/" + getMax();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getText();
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float x = (getWidth() - textBounds.width()) / 2f;
		float y = getHeight() / 2f - textBounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}
}
