package com.belrevex.lepaoplus.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;

/**
 * Dialog built over the fixed dialog_default_blue layout. Build it through Builder rather than the
 * constructors.
 */
public class MCDialog extends Dialog {

	public MCDialog(Context context, int theme) {
		super(context, theme);
	}

	public MCDialog(Context context) {
		super(context);
	}

	/**
	 * Unset fields stay null. Which buttons appear, and which separators and backgrounds they get,
	 * depends only on whether each button text is null.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String leftButtonText;
		private String rightButtonText;
		private String centerButtonText;

		DialogInterface.OnClickListener leftButtonClickListener;
		DialogInterface.OnClickListener rightButtonClickListener;
		DialogInterface.OnClickListener centerButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence. A styled string resource is not a String, so this
			// cast needs a plain, unstyled resource. The same holds for the other int overloads.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			// A null title is not rejected. The title view is always set from this field.
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Content View for the Dialog
		 * 
		 * @param view
		 * @return
		 */
		public Builder setContentView(View view) {
			// Used only when no message is set. create() then clears msg_layout and adds this view
			// at full width and wrap-content height.
			this.contentView = view;
			return this;
		}

		/**
		 * Set the left Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setLeftButton(int btnText, DialogInterface.OnClickListener listener) {
			// Only the text decides whether the button is shown. A null listener still shows the
			// button, and it just dismisses the dialog.
			this.leftButtonText = (String) context.getText(btnText);
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the left Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setLeftButton(String btnText, DialogInterface.OnClickListener listener) {
			this.leftButtonText = btnText;
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the right Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setRightButton(int btnText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = (String) context.getText(btnText);
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the right Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setRightButton(String btnText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = btnText;
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the center Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setCenterButton(int btnText, DialogInterface.OnClickListener listener) {
			this.centerButtonText = (String) context.getText(btnText);
			this.centerButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the center Button text and set listener.
		 * 
		 * @param btnText
		 * @param listener
		 * @return
		 */
		public Builder setCenterButton(String btnText, DialogInterface.OnClickListener listener) {
			this.centerButtonText = btnText;
			this.centerButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the Dialog
		 * 
		 * @return
		 */
		public MCDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each create() builds a new dialog. The Builder can be reused, but dialogs already
			// created keep the listeners they were given.
			final MCDialog dialog = new MCDialog(context, R.style.MCDialog);
			// Inflated with no parent. The layout gets its window sizing from
			// dialog.setContentView below.
			View layout = inflater.inflate(R.layout.dialog_default_blue, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// set the left dialogButton
			if (leftButtonText != null) {
				((Button) layout.findViewById(R.id.left)).setText(leftButtonText);
				// Each shown button dismisses the dialog before calling the listener. The listener
				// therefore runs with the dialog already dismissed.
				if (leftButtonClickListener != null) {
					layout.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Left reports BUTTON_POSITIVE, right BUTTON_NEGATIVE and center
							// BUTTON_NEUTRAL. Callers that check the which argument rely on this
							// mapping.
							leftButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else {
					layout.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}
			} else {
				// if no left button just set the visibility to GONE
				layout.findViewById(R.id.left).setVisibility(View.GONE);
				// A hidden left button takes separator1 with it. A hidden right button takes
				// separator2.
				layout.findViewById(R.id.separator1).setVisibility(View.GONE);
			}
			// set the right dialogButton
			if (rightButtonText != null) {
				((Button) layout.findViewById(R.id.right)).setText(rightButtonText);
				if (rightButtonClickListener != null) {
					layout.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							rightButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				} else {
					layout.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}
			} else {
				// if no right button just set the visibility to GONE
				layout.findViewById(R.id.right).setVisibility(View.GONE);
				layout.findViewById(R.id.separator2).setVisibility(View.GONE);
			}
			// set the center dialogButton
			if (centerButtonText != null) {
				((Button) layout.findViewById(R.id.center)).setText(centerButtonText);
				if (centerButtonClickListener != null) {
					layout.findViewById(R.id.center).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							centerButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				} else {
					layout.findViewById(R.id.center).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
				}
				// The center background follows its neighbours. Alone it gets the rounded center
				// shape, with only the left button it gets the right-edge shape, and with only the
				// right button it gets the left-edge shape. With both neighbours it keeps the
				// layout default.
				if (leftButtonText == null && rightButtonText == null) {
					layout.findViewById(R.id.center).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
				} else if (leftButtonText != null && rightButtonText == null) {
					layout.findViewById(R.id.center).setBackgroundResource(R.drawable.sel_dialog_btn_right_bg);
				} else if (leftButtonText == null && rightButtonText != null) {
					layout.findViewById(R.id.center).setBackgroundResource(R.drawable.sel_dialog_btn_left_bg);
				}
			} else {
				// With no center button, two side buttons keep only separator1 between them. A
				// lone side button loses its separator and takes the full-width center background.
				layout.findViewById(R.id.center).setVisibility(View.GONE);
				if (leftButtonText != null && rightButtonText != null) {
					layout.findViewById(R.id.separator1).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.separator2).setVisibility(View.GONE);
				} else if (leftButtonText != null && rightButtonText == null) {
					layout.findViewById(R.id.separator1).setVisibility(View.GONE);
					layout.findViewById(R.id.left).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
				} else if (leftButtonText == null && rightButtonText != null) {
					layout.findViewById(R.id.separator2).setVisibility(View.GONE);
					layout.findViewById(R.id.right).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
				}

			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.msg)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.msg_layout)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.msg_layout)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Create the Dialog and Show
		 * 
		 * @return
		 */
		public MCDialog show() {
			// Every call creates and shows a new dialog. Calling it twice stacks two dialogs.
			MCDialog dialog = this.create();
			dialog.show();
			return dialog;
		}
	}
}
