/*
 * Reads screen density and size from the Context's display metrics.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸相关
 */
public class ActivityUtils {

	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getHeigth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
