/*
 * Opens a log file under /sdcard/ plus LOGDATA, named by the current time to the second, for
 * random-access writing; call initFile first, write with dataWriteToFile, then releaseFile to
 * close rafCMD.
 */
package cn.mellerex.common.library.common;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class MsgBoxUtil {
	public static String TAG = "WORKASSIST_MsgBoxUtil";

	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public RandomAccessFile rafCMD = null;

	public void initFile() {
		try {
			File files = new File("/sdcard/" + WorkAssistConstant.LOGDATA);
			if (!files.exists()) {
				files.mkdirs();
			}
			String data = sdf.format(System.currentTimeMillis());
			File file_cmd = new File(files, data + ".txt");

			// On any failure the exception is logged and rafCMD keeps its previous value, null on
			// a first call.
			rafCMD = new RandomAccessFile(file_cmd, "rw");

		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
	}

	public void releaseFile() {
		if (rafCMD != null) {
			try {
				rafCMD.close();
			} catch (Exception e) {

			}
		}
	}

	public void dataWriteToFile(RandomAccessFile file, byte[] data, int len) {
		try {
			// Writes data[0..len) at the file's current pointer and advances it by len.
			file.write(data, 0, len);
		} catch (Exception e) {

		}
	}
}
