/*
 * Static logging front end that sends each message to logcat under the "bcb" tag and, when the
 * file flag is set, also appends it to a log file. init must run before the first file write,
 * because the file path is read from logDir when the shared FileLogWriter is first created. File
 * writes are serialized on fileLock.
 */
package com.eldara.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BcbLogger {
    private static String logDir;
    private static FileLogWriter fileLogger;
    private static boolean enabled = true;
    private static boolean fileEnabled = false;
    private static Lock fileLock = new ReentrantLock();
    private static Lock flagLock = new ReentrantLock();

    public static void init(Context context) {
        try {
            // Any failure here, including a null external cache directory, is caught and logged,
            // leaving logDir unchanged.
            logDir = context.getApplicationContext().getExternalCacheDir().getAbsolutePath();
        } catch (Exception e) {
            Log.d("bcb", "init", e);
        }
    }

    private static void writeToFile(String message) {
        writeToFile(message, null);
    }

    private static void writeToFile(String message, Throwable e) {
        synchronized (fileLock) {
            if (fileLogger == null) {
                // Created once, on the first file write, at logDir/comm/comm.log with a 5 MB cap;
                // a later init does not move it.
                fileLogger = new FileLogWriter(logDir + File.separator + "comm" + File.separator + "comm.log", 5);
            }
            fileLogger.writeEntry("bcb", message, e);
        }
    }

    public static void debug(String msg) {
        // Every level method is gated the same way: enabled controls all output, and fileEnabled
        // controls only the file copy.
        if (enabled) {
            Log.d("bcb", msg);
            if (fileEnabled) {
                writeToFile(msg);
            }
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i("bcb", msg);
            if (fileEnabled) {
                writeToFile(msg);
            }
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("bcb", msg);
            if (fileEnabled) {
                writeToFile(msg);
            }
        }
    }

    public static void debug(String msg, Throwable e) {
        if (enabled) {
            Log.d("bcb", msg, e);
            if (fileEnabled) {
                writeToFile(msg, e);
            }
        }
    }

    public static void warn(String msg, Throwable e) {
        if (enabled) {
            Log.w("bcb", msg, e);
            if (fileEnabled) {
                writeToFile(msg, e);
            }
        }
    }

    public static void error(String msg, Throwable e) {
        if (enabled) {
            Log.e("bcb", msg, e);
            if (fileEnabled) {
                writeToFile(msg, e);
            }
        }
    }
}
