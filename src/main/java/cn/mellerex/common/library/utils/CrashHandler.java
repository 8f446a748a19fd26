/*
 * Process-wide uncaught exception hook: init installs the singleton and remembers the previous
 * default handler, and each crash is logged and appended to a per-day file before being passed on.
 */
package cn.mellerex.common.library.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.mellerex.common.library.common.WorkAssistConstant;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常写入日志目录，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// The previous handler is kept so the normal crash handling still runs after the report is
		// saved.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// If no handler was installed before init, nothing further happens after the report is
		// saved.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String content = time + "\n" + writer.toString() + "\n";
		Log.e(TAG, content);
		File dir = new File(Environment.getExternalStorageDirectory(),
				WorkAssistConstant.LOGDATA);
		// One file per calendar day, crash_ followed by yyyyMMdd, so crashes on the same day are
		// appended to the same file.
		String fileName = "crash_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
		FileUtils.writeFile(new File(dir, fileName), content, true);
	}
}
