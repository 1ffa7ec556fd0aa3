/*
 * A dialog in the MCDialog style that shows a GPS signal icon and two buttons. The layout and the
 * click handlers are built inside show(), so the listener setters must be called before show, and
 * updateGPSStatus works only after show has assigned the icon view. Each button dismisses the
 * dialog. If a listener is set, it is then called with BUTTON_POSITIVE for the left button or
 * BUTTON_NEGATIVE for the right button.
 */
package com.belrevex.lepaoplus.module.exercise;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.util.Constant;

/**
 * GPS信息弹出层
 * 
 */
public class GPSDialog extends Dialog {

	/**
	 * The stored Activity is used to get the LayoutInflater in show().
	 */
	private Activity context;
	private ImageView gpsStatus;

	private DialogInterface.OnClickListener leftButtonClickListener;
	private DialogInterface.OnClickListener rightButtonClickListener;

	public GPSDialog(Activity context) {
		super(context, R.style.MCDialog);
		this.context = context;
	}

	public void setLeftButtonListener(DialogInterface.OnClickListener leftButtonClickListener) {
		this.leftButtonClickListener = leftButtonClickListener;
	}

	public void setRightButtonListener(DialogInterface.OnClickListener rightButtonClickListener) {
		this.rightButtonClickListener = rightButtonClickListener;

	}

	@Override
	public void show() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_gps_weak, null);

		// gpsStatus stays null until show runs, so updateGPSStatus needs show to have been called
		// first.
		gpsStatus = (ImageView) view.findViewById(R.id.gps_status);

		// The branch is chosen when show runs. A listener that was still null at that moment gets
		// the dismiss-only handler until the next show.
		if (null != leftButtonClickListener) {
			View btL = view.findViewById(R.id.left);
			btL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The dialog is dismissed before the listener runs.
					leftButtonClickListener.onClick(GPSDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			View btL = view.findViewById(R.id.left);
			btL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// The right button works like the left one but reports BUTTON_NEGATIVE.
		if (null != rightButtonClickListener) {
			View btR = view.findViewById(R.id.right);
			btR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					rightButtonClickListener.onClick(GPSDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		} else {
			View btR = view.findViewById(R.id.right);
			btR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// Each call to show inflates and sets a fresh content view, which also picks up the
		// current listeners.
		setContentView(view);

		super.show();
	}

	public void updateGPSStatus(int gpsStrength) {
		// A strength value other than the four constants leaves the icon unchanged.
		switch (gpsStrength) {
		case Constant.GPS_NONE:// 无
			gpsStatus.setImageResource(R.drawable.gps_color_none);
			break;
		case Constant.GPS_WEAK:// 弱
			gpsStatus.setImageResource(R.drawable.gps_color_weak);
			break;
		case Constant.GPS_NORMAL:// 一般
			gpsStatus.setImageResource(R.drawable.gps_color_normal);
			break;
		case Constant.GPS_STRONG:// 强
			gpsStatus.setImageResource(R.drawable.gps_color_strong);
			break;
		}
	}
}
