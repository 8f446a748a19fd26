/*
 * Builds a themed dialog from one fixed layout, filling in a title, a message or custom content
 * view, and up to two buttons. Builder setters only record values and return the builder for
 * chaining. No view is touched until create, which inflates the layout and applies every recorded
 * value. Each create call makes a new dialog, so one builder can produce several dialogs with the
 * same settings.
 */
package cn.mellerex.common.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;

public class CustomDialog extends Dialog {
	
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String message;
		private boolean cancelable = true;
		private String title;
		private View contentView;
		/**
		 * Zero keeps the layout's own gravity; any other value is applied to the message text in
		 * create.
		 */
		private int gravity = 0;

		private String positiveButtonText;
		private String negativeButtonText;

		/**
		 * Either listener may be null. A button with text but no listener is shown, but this
		 * builder gives it no click handler.
		 */
		private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
		private android.content.DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// getText returns a CharSequence. The String cast holds for plain string resources; a
			// styled resource is not a String.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public void setTitleVisible(boolean visible) {

		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setCancelable(boolean b) {
			this.cancelable = b;
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new dialog with the R.style.Dialog theme is built on every call.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View dialogView = inflater.inflate(
					R.layout.dialog_normal_layout, null);
			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(cancelable);

			// Only a null title hides the title view; an empty string still shows it.
			if (title != null) {
				dialogView.findViewById(R.id.title).setVisibility(View.VISIBLE);
				((TextView) dialogView.findViewById(R.id.title)).setText(title);
			} else {
				dialogView.findViewById(R.id.title).setVisibility(View.GONE);
			}

			// Null button text hides that button, even if a listener was set.
			if (positiveButtonText != null) {
				((Button) dialogView.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) dialogView.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// The listener gets the dialog and BUTTON_POSITIVE, and
									// nothing here dismisses the dialog, so the listener must
									// close it if needed.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				dialogView.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}

			if (negativeButtonText != null) {
				((Button) dialogView.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) dialogView.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Same contract as the positive button, with BUTTON_NEGATIVE.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				dialogView.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			// A message takes precedence. If both a message and a content view are set, the
			// content view is never added. Otherwise the content view replaces everything in the
			// content container and fills it in both directions.
			if (message != null) {
				TextView tvmessage = ((TextView) dialogView.findViewById(R.id.message));
				if (gravity != 0) {
					tvmessage.setGravity(gravity);
				}
				tvmessage.setText(message);
				// Makes long messages scroll inside the message view instead of stretching the
				// dialog.
				tvmessage.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else if (contentView != null) {
				((LinearLayout) dialogView.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) dialogView.findViewById(R.id.content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

			}
			dialog.setContentView(dialogView);
			return dialog;
		}

	}
}
