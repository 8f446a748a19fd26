/*
 * View helpers: converting dp to pixels with the screen density, and hiding the soft keyboard for
 * an activity.
 */
package cn.mellerex.common.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 控件相关工具
 */
public class ViewUtils {

	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// (int) 15.5 = 15, and at 2.75 gives (int) 28.0 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view's window token is used, so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
