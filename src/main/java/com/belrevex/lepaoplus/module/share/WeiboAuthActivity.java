package com.belrevex.lepaoplus.module.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.util.ThirdUtil;

import java.io.File;

/**
 * 微博分享：取出 ShareUtil 传来的图片路径（"imgPath"，可无）和文字（"content"），
 * 交给已安装的微博客户端发布；未安装时提示后关闭。
 */
public class WeiboAuthActivity extends Activity {

	private static final String TAG = "WeiboAuthActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String imgPath = getIntent().getStringExtra("imgPath");
		String content = getIntent().getStringExtra("content");
		MCLog.i(TAG, "imgPath = " + imgPath + ", content = " + content);

		if (ThirdUtil.isWeiboInstalled(this)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(ThirdUtil.PACKAGE_WEIBO);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			if (imgPath != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
			} else {
				intent.setType("text/plain");
			}
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MCToast.show(R.string.share_not_installed_weibo, this);
			}
		} else {
			MCToast.show(R.string.share_not_installed_weibo, this);
		}
		finish();
	}
}
