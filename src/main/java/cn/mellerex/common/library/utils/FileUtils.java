/*
 * Reads whole files as UTF-8 text, writes text to files and copies streams into files. Each method
 * reports failure through its return value (null or false) after printing the stack trace instead
 * of throwing. Each method closes its streams in finally through one quiet close helper.
 */
package cn.mellerex.common.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写(文本为UTF-8)
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * 读取整个文件，文件不存在或读取失败返回null
	 */
	public static String readFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until read returns -1, writing only the first len bytes of each
			// chunk, since a read may fill the buffer only partly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decodes once at the end, so a multi-byte character split across two chunks still
			// decodes correctly.
			return out.toString(CHARSET);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 写入文本，append为true时追加，否则覆盖；父目录不存在时创建
	 */
	public static boolean writeFile(File file, String content, boolean append) {
		// A path with no parent gives null and skips directory creation; if the folder still can't
		// be made, opening the stream throws a FileNotFoundException, which is caught below.
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(content.getBytes(CHARSET));
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * 把流写入文件，写完关闭流；父目录不存在时创建
	 */
	public static boolean copy(InputStream in, File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The input stream is closed here too, so the caller hands over ownership of it even
			// when the copy fails.
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
