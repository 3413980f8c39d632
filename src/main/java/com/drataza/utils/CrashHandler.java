/*
 * Installs a process-wide uncaught exception handler. On a crash it dumps the heap if an
 * OutOfMemoryError is in the cause chain, appends the stack traces to error.txt under the cache
 * folder and starts the error upload service. It then passes the exception to the previously
 * installed handler, closes the app's activities and kills the process. getInstance returns one
 * shared instance, and init must run with a context before any crash, since uncaughtException uses
 * both mContext and mDefaultHandler.
 */
package com.drataza.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	private static CrashHandler sCrashHandler;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Resolved once, when the class loads, so every heap dump goes to this same file.
	 */
	private static final String HPROF_FILE_PATH = (Environment.getExternalStorageDirectory().getPath() + "/data.hprof");
	
	private static final String OOM = "java.lang.OutOfMemoryError";
	
	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (sCrashHandler == null) {
			sCrashHandler = new CrashHandler();
		}
		return sCrashHandler;
	}

	public CrashHandler init(Context context) {
		// The handler that was there before (the system's) is kept as the fallback.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		mContext = context;
		return this;
	}
	private String path = Cache.BASE_LOCAL_FOLDER + "/error.txt";
	private boolean isWrite = false;
	
    /**
     * Matches by exact class name, so a subclass of OutOfMemoryError is not counted; the check
     * recurses through getCause until the chain ends.
     */
    public static boolean isOOM(Throwable t) {
    	boolean result = false;
        if (OOM.equals(t.getClass().getName())) {
            result = true;
        } else {
            Throwable cause = t.getCause();
            if (cause != null) {
                result = isOOM(cause);
            }
        }
        return result;
    }
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		
		if (isOOM(throwable)) {
            try {
                Debug.dumpHprofData(HPROF_FILE_PATH);
            } catch (Exception e) {
                Log.e(CrashHandler.TAG, "couldn’t dump hprof", e);
            }
        }		
		
		//将异常写入到日志文件
		File logdir=new File(path);
		File floder=logdir.getParentFile();
		// The folder and the file are created first, so the FileWriter below has a place to append
		// to.
		if(!floder.exists()){
			floder.mkdirs();
		}
        if (!logdir.exists()) {
            try {
            	logdir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }                
        } 
		
        try {
        	// isWrite becomes true only when the service start returns a component; after that,
        	// later calls on this instance skip logging, the default handler and the kill.
        	if(!isWrite){
				Writer info = new StringWriter();
				PrintWriter printWriter = new PrintWriter(info);
				throwable.printStackTrace(printWriter);
				Throwable cause = throwable.getCause();
				while (cause != null) {
					cause.printStackTrace(printWriter);
					cause = cause.getCause();
				}
				printWriter.close();
				Log.e("D7hRuntimeException", info.toString());
				// Opened in append mode, so traces from several crashes accumulate until
				// ErrorService deletes the file after posting it.
				FileWriter fileWriter = new FileWriter(logdir, true);
				Log.e(TAG, info.toString());
				// 写入文件
				fileWriter.write(info.toString());
				fileWriter.flush();
				fileWriter.close();
				Intent intent = new Intent(
						"com.drataza.utils.errorservice");
				// Setting the package keeps this implicit service intent inside the app, which
				// newer Android versions require for starting services.
				intent.setPackage(mContext.getPackageName());
				Bundle bundle = new Bundle();
				bundle.putInt("op", 1);
				intent.putExtras(bundle);
				ComponentName serviceInfo = mContext.startService(intent);
				if (serviceInfo != null) {
					isWrite = true;
				}
				// The default handler runs before the app's own shutdown, so the lines after it
				// run only if that handler returns.
				mDefaultHandler.uncaughtException(thread, throwable);
				DrataZaApplication app=(DrataZaApplication)mContext.getApplicationContext();
				app.closeAllActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
        	}
		} catch (Exception e) {
			// The log could not be written or the service not started: the system's handler still
			// ends the process.
			Log.e("crash handler", "load file failed...", e);
			mDefaultHandler.uncaughtException(thread, throwable);
		}		
		return;
	}


}
