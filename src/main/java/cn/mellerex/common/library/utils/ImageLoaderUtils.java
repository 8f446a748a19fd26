/*
 * Builds Universal-Image-Loader display options that show one placeholder drawable while loading,
 * for an empty URI and on failure, cache in memory and on disk, follow EXIF rotation and decode as
 * RGB_565; the circle variant adds a round displayer on the same base.
 */
package cn.mellerex.common.library.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal-Image-Loader 显示参数
 */
public class ImageLoaderUtils {

	/**
	 * 加载中、地址为空、加载失败都显示resId
	 */
	public static DisplayImageOptions createImageLoader(int resId) {
		return baseBuilder(resId).build();
	}

	/**
	 * 圆形显示
	 */
	public static DisplayImageOptions createCircleImageLoader(int resId) {
		return baseBuilder(resId).displayer(new CircleBitmapDisplayer()).build();
	}

	private static DisplayImageOptions.Builder baseBuilder(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
