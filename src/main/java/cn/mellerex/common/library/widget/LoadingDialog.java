package cn.mellerex.common.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.mellerex.common.library.R;

/**
 * Waiting dialog with a spinner and one line of text. Callers show, update and dismiss it from
 * worker threads too, so those calls are handed to the main thread.
 */
public class LoadingDialog extends Dialog {

	/**
	 * Set once here because only the view with this id is updated later; the dialog cannot be
	 * cancelled by touching outside it.
	 */
	private TextView tv_content;
	/**
	 * Bound to the main looper, so posted work runs on the thread that may touch views, whichever
	 * thread posted it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public LoadingDialog(Context context) {
		super(context, R.style.common_loading_dialog);
		setContentView(R.layout.common_loading_dialog);
		tv_content = (TextView) findViewById(R.id.loading_dialog_content);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 */
	public void setContent(final String content) {
		// On the main thread the text is set at once. From other threads it is queued behind
		// earlier posts, so show, setContent and dismiss keep the order they were called in.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			tv_content.setText(content);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					tv_content.setText(content);
				}
			});
		}
	}

	@Override
	public void show() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.super.show();
				}
			});
		}
	}

	@Override
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.dismiss();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.super.dismiss();
				}
			});
		}
	}
}
