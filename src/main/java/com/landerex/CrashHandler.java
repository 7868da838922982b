/*
 * Process-wide handler for uncaught exceptions. init installs it as the default handler and
 * remembers whichever handler was there before. Each crash is logged with the package and thread
 * name and then passed on to that earlier handler.
 */
package com.landerex;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理: 记录异常日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// This check stops a second init from saving this handler as its own previous handler,
		// which would make uncaughtException call itself in a loop.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// init must run first, because mContext is dereferenced here.
		Log.e("CrashHandler", mContext.getPackageName() + " crashed in " + thread.getName(), ex);
		// When there was no earlier handler, the exception is only logged and nothing more is done
		// with it here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
