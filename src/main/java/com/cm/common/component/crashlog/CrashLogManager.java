/*
 * Sets itself as the default handler for uncaught exceptions, so each crash is appended to
 * crash.log in the app's files folder before the handler that was there before runs. Call init
 * once with any Context; later calls change nothing because logFile is already set.
 */
package com.cm.common.component.crashlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 异常捕获记录组件：未捕获的异常写入 files/crash.log，再交给原来的处理器
 */
public class CrashLogManager implements UncaughtExceptionHandler {

	private static final String TAG = CrashLogManager.class.getSimpleName();

	private static CrashLogManager instance;

	private UncaughtExceptionHandler defaultHandler;
	private File logFile;

	private CrashLogManager() {
	}

	public static synchronized CrashLogManager getInstance() {
		if (instance == null) {
			instance = new CrashLogManager();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		if (logFile == null) {
			logFile = new File(context.getApplicationContext().getFilesDir(), "crash.log");
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Appending keeps older crashes; each entry is the millisecond time and thread name,
			// then the stack trace.
			PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
			pw.println(System.currentTimeMillis() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(TAG, "write crash log", e);
		}
		// Passing the exception on keeps the platform's normal crash behaviour after logging.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
