package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.util.BitmapUtil;
import com.belrevex.lepaoplus.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示 extra "path" 的图片和一个可拖动的正方形框，确定后把框内部分存成文件，
 * 以 RESULT_OK 和 extra "path"（裁剪后的文件）返回。
 */
public class CropImageActivity extends ActionBarActivity {
	private static final String TAG = "CropImageActivity";
	/** 裁剪结果的最大边长(像素) */
	private static final int OUTPUT_SIZE = 300;
	private static final String FILE_CROPPED = "avatar_crop.png";

	private Activity context = this;
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.profile_crop_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		String path = getIntent().getStringExtra("path");
		bitmap = path == null ? null : BitmapUtil.decodeSampledBitmap(path);
		if (bitmap == null) {
			MCToast.show(getString(R.string.profile_photo_notfound), context);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView = new CropView(this, bitmap);
		((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
	}

	/**
	 * 确定：保存框内的正方形并返回其路径
	 */
	public void onClickCropOk(View v) {
		Rect rect = cropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
		if (cropped.getWidth() > OUTPUT_SIZE) {
			cropped = Bitmap.createScaledBitmap(cropped, OUTPUT_SIZE, OUTPUT_SIZE, true);
		}
		File dir = new File(Constant.PATH_IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, FILE_CROPPED);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			MCToast.show(R.string.profile_upload_failed, context);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MCLog.i(TAG, "cropped to " + file.getAbsolutePath());
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	public void onClickCropCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onClickCropCancel(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * 居中显示图片，上面一个可拖动的正方形裁剪框，框外变暗。
	 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint shadePaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 图片在控件中的位置和缩放
		private final RectF imageRect = new RectF();
		private float scale;
		// 裁剪框在控件中的位置
		private final RectF frame = new RectF();
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			shadePaint.setColor(0x99000000);
			framePaint.setColor(0xFFFFFFFF);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale;
			float ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// 框取图片短边的 80%，居中
			float side = Math.min(iw, ih) * 0.8f;
			frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
					imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
			canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
			canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
			canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// 拖动裁剪框，不超出图片
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
				dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
				frame.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		/**
		 * 裁剪框对应的图片区域；控件还没有大小时取图片中间的最大正方形
		 */
		Rect getCropRect() {
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			if (scale <= 0) {
				int side = Math.min(bw, bh);
				return new Rect((bw - side) / 2, (bh - side) / 2, (bw + side) / 2, (bh + side) / 2);
			}
			int side = Math.max(1, Math.min(Math.min(bw, bh), Math.round(frame.width() / scale)));
			int left = Math.round((frame.left - imageRect.left) / scale);
			int top = Math.round((frame.top - imageRect.top) / scale);
			left = Math.max(0, Math.min(bw - side, left));
			top = Math.max(0, Math.min(bh - side, top));
			return new Rect(left, top, left + side, top + side);
		}
	}
}
