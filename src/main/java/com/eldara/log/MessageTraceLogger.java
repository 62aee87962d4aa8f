/*
 * Holds one process-wide FileLogWriter for message_trace.txt in the shared public Downloads
 * directory, created lazily by double-checked locking on a volatile field. The size given to
 * getInstance applies only on the first call; later calls get the existing instance whatever size
 * they pass.
 */
package com.eldara.log;

import android.os.Environment;

import java.io.File;

public class MessageTraceLogger {
    private static volatile MessageTraceLogger instance;
    private final boolean enabled = false;
    private FileLogWriter fileLogger;

    private MessageTraceLogger(String filePath, int size) {
        this.fileLogger = new FileLogWriter(filePath, size);
    }

    public static MessageTraceLogger getInstance(int size) {
        if (instance == null) {
            synchronized (MessageTraceLogger.class) {
                if (instance == null) {
                    String fName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "message_trace.txt";
                    instance = new MessageTraceLogger(fName, size);
                }
            }
        }
        return instance;
    }

    public void trace(String tag, String mid, Exception exception) {
    }
}
