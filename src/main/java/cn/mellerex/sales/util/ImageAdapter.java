/*
 * Reuses the cost module's photo adapter unchanged under this package; the constructor only passes
 * every argument to the parent.
 */
package cn.mellerex.sales.util;

import java.util.List;

import android.app.Activity;
import android.widget.Gallery;

/**
 * 照片适配器：与费用模块的照片适配器相同
 */
public class ImageAdapter extends cn.mellerex.costManage.util.ImageAdapter {

	public ImageAdapter(Activity context, List<String> picList, Gallery gallery, String sign, String typeid) {
		super(context, picList, gallery, sign, typeid);
	}
}
