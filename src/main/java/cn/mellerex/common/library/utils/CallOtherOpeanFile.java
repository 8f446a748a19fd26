/*
 * Launches the Intent FileOpener builds for a file, showing a short toast instead of letting
 * ActivityNotFoundException escape when no app handles it.
 */
package cn.mellerex.common.library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;

import java.io.File;

/**
 * 调用其他应用打开文件
 */
public class CallOtherOpeanFile {

	public static void openFile(Context context, File file) {
		try {
			context.startActivity(FileOpener.getFileIntent(file));
		} catch (ActivityNotFoundException e) {
			ToastUtils.showMsgShort(context, "没有找到可以打开该文件的应用程序");
		}
	}
}
