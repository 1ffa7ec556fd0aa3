package com.belrevex.lepaoplus.module.welcome;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belrevex.lepaoplus.R;

/**
 * 修改头像的选择框：拍照、从相册选择、取消。调用者实现拍照和相册两种做法。
 */
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_avatar);
		// 贴在屏幕底部，与屏幕同宽
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		findViewById(R.id.avatar_take_photo).setOnClickListener(this);
		findViewById(R.id.avatar_choose_photo).setOnClickListener(this);
		findViewById(R.id.avatar_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.avatar_take_photo) {
			doTakePhoto();
		} else if (id == R.id.avatar_choose_photo) {
			doChoosePhoto();
		} else if (id == R.id.avatar_cancel) {
			doCancel();
		}
	}

	/** 拍照 */
	public abstract void doTakePhoto();

	/** 从相册选择 */
	public abstract void doChoosePhoto();

	/** 取消 */
	protected void doCancel() {
		dismiss();
	}
}
