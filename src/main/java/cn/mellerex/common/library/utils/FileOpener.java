/*
 * Builds an ACTION_VIEW intent that offers a local file to other apps, with the MIME type looked
 * up from the file name's extension through the platform MimeTypeMap.
 */
package cn.mellerex.common.library.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按文件类型生成用其他应用打开文件的Intent
 */
public class FileOpener {

	public static Intent getFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	private static String getMimeType(String fileName) {
		int dot = fileName.lastIndexOf(".");
		if (dot < 0) {
			return "*/*";
		}
		String end = fileName.substring(dot + 1).toLowerCase(Locale.getDefault());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}
}
