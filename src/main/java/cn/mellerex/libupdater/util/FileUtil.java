/*
 * Chooses a download directory once per instance: the external storage root when it is mounted,
 * otherwise the app's files directory. Files are then created or deleted there.
 */
package cn.mellerex.libupdater.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 处理文件的工具
 */

public class FileUtil {

	/** 判断sd卡是否存在 */
	private boolean sdExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
	/** 文件的下载路径 */
	private String downPath = null;

	public FileUtil(Context context) {
		// sd卡存在时下载到sd卡根目录，否则下载到应用内部目录
		if (sdExist)
			downPath = Environment.getExternalStorageDirectory() + "/";
		else
			downPath = context.getFilesDir().getAbsolutePath() + "/";
	}

	public String getDownPath() {
		return downPath;
	}

	public boolean isSdExist() {
		return sdExist;
	}

	/**
	 * 创建文件，已存在的同名文件会先被删除。
	 * @param fileName:文件名
	 * @return 文件对象，封装了文件的属性和方法
	 * @throws IOException
	 */
	public File createFile(String fileName) throws IOException {
		File file = new File(downPath + fileName);
		// Comparing canonical paths keeps names such as ../x inside the download directory; with
		// base /a/b/, ../c resolves to /a/c and is rejected. The separator is added so that /a/bc
		// cannot pass as a prefix match of /a/b.
		String basePath = new File(downPath).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("Invalid file name: " + fileName);
		// An existing file of the same name is removed first so the returned file starts empty.
		if (file.exists())
			file.delete();
		file.createNewFile();
		return file;
	}

	public boolean deleteFile(File file) {
		// Returns true whenever the file existed, whatever delete reports; a null or missing file
		// gives false.
		if (file != null && file.exists()) {
			file.delete();
			return true;
		}
		return false;
	}
}
