package com.belrevex.lepaoplus.module.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片居中裁成圆形显示。
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		int size = Math.min(width, height);
		// 图片按短边缩放后居中画到正方形位图上，再用位图着色画圆
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		float scale = Math.max((float) size / dw, (float) size / dh);
		int sw = Math.round(dw * scale);
		int sh = Math.round(dh * scale);
		int left = (size - sw) / 2;
		int top = (size - sh) / 2;
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(left, top, left + sw, top + sh);
		drawable.draw(bitmapCanvas);
		drawable.setBounds(oldBounds);

		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		canvas.save();
		canvas.translate(cx - size / 2f, cy - size / 2f);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		canvas.restore();
	}
}
