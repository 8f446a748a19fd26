/*
 * Appends one timestamped text line per insert call to a file in the app's internal files
 * directory.
 */
package cn.mellerex.common.library.db.helper;

import android.content.Context;

import cn.mellerex.common.library.db.entity.LogDto;
import cn.mellerex.common.library.utils.FileUtils;

import java.io.File;

/**
 * 运行日志：每条记录带时间追加到应用私有目录下的日志文件
 */
public class LogHelper {

	private static final String LOG_FILE = "workassist_log.txt";

	private Context mContext;

	/**
	 * 只保存Context，第一次写日志时才使用
	 */
	public LogHelper(Context context) {
		mContext = context;
	}

	public void insert(String desc) {
		LogDto logDto = new LogDto();
		logDto.desc = desc;
		// Without a Context there is no files directory to write to, so the entry is dropped
		// silently.
		if (mContext == null) {
			return;
		}
		File file = new File(mContext.getFilesDir(), LOG_FILE);
		FileUtils.writeFile(file, logDto.time + " " + logDto.desc + "\n", true);
	}
}
