/*
 * Appends text to one file path, creating the parent directories and the file on demand, and caps
 * its size by starting the file over. Each write opens a FileWriter, writes, then flushes and
 * closes it, so nothing stays open between calls. writeLine adds a raw line ending in CRLF, while
 * writeEntry frames a message, a time and device header and any stack trace between dashed
 * separators. Both are synchronized on the instance, so writes through one writer never
 * interleave.
 */
package com.eldara.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileLogWriter {
    private final String tag = "FileLog";
    private String path;
    private long maxSize;

    public FileLogWriter(String filePath, int size) {
        this.path = filePath;
        Log.d("FileLog", filePath);
        // The cap in megabytes is clamped: 0 or less becomes 5 and more than 10 becomes 10, so 3
        // gives 3145728 bytes and 20 gives 10485760.
        int mSize = size <= 0 ? 5 : size;
        this.maxSize = (mSize <= 10 ? mSize : 10) * 1024 * 1024;
    }

    public synchronized void writeLine(String values) {
        FileWriter writer = openWriter();
        if (writer != null) {
            try {
                // A failed write is logged and the writer is still closed below.
                writer.write(values);
                writer.write("\r\n");
            } catch (Exception e) {
                Log.d("FileLog", "log()", e);
            }
            closeWriter(writer);
        }
    }

    public synchronized void writeEntry(String tag, String message, Throwable throwable) {
        // Null or empty messages write nothing, not even the separators.
        if (!TextUtils.isEmpty(message)) {
            FileWriter writer = openWriter();
            if (writer != null) {
                try {
                    writer.write("\n---------------\n");
                    writer.write(header());
                    writer.write(tag);
                    writer.write("\n");
                    if (message != null) {
                        writer.write(message);
                    }
                    if (throwable != null) {
                        StringBuffer sb = new StringBuffer();
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        throwable.printStackTrace(printWriter);
                        // Each cause in the chain is then printed again as a separate full trace
                        // after the outer one.
                        Throwable t = throwable.getCause();
                        while (t != null) {
                            t.printStackTrace(printWriter);
                            t = t.getCause();
                        }
                        printWriter.close();
                        sb.append(stringWriter.toString());
                        // If writing the trace fails, the closing separator is still attempted.
                        try {
                            writer.write(sb.toString());
                        } catch (Exception e) {
                            Log.d("FileLog", "log()", e);
                        }
                    }
                    writer.write("\n---------------\n");
                } catch (Exception e2) {
                    Log.d("FileLog", "log()", e2);
                }
                closeWriter(writer);
            }
        }
    }

    // Starts the file over once it has reached the size limit, else appends.
    protected FileWriter createWriter(File targetFile) {
        FileWriter writer = null;
        try {
            // The size is checked only when opening, so one write can push the file past the cap;
            // with a 5 MB cap, a 5242880-byte file is cut to empty before the next entry.
            if (targetFile.length() >= this.maxSize) {
                writer = new FileWriter(targetFile, false);
            } else {
                writer = new FileWriter(targetFile, true);
            }
        } catch (IOException e) {
            Log.d("FileLog", "forceToAvilable() ", e);
        }
        // Null on failure; callers then skip the write.
        return writer;
    }

    protected FileWriter openWriter() {
        FileWriter writer = null;
        File logFile = new File(this.path);
        if (!logFile.exists()) {
            try {
                logFile.getParentFile().mkdirs();
                boolean result = logFile.createNewFile();
                // createNewFile returns false when the file already exists or could not be made;
                // either way no writer is returned.
                if (!result) {
                    Log.e("FileLog", "Create file and directory failed");
                    return writer;
                }
            } catch (Exception e) {
                Log.d("FileLog", "openFile()", e);
                return writer;
            }
        }
        Log.e("FileLog", "target file exists");
        writer = createWriter(logFile);
        return writer;
    }

    protected void closeWriter(FileWriter writer) {
        if (writer != null) {
            try {
                // Flush and close are tried separately, so a failed flush does not prevent the
                // close.
                writer.flush();
            } catch (IOException e) {
                Log.e("FileLog", "closeStream() target file exists");
            }
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("FileLog", "closeStream() target file exists");
            }
        }
    }

    protected String header() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date());
        String os = Build.BRAND;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        StringBuffer sb = new StringBuffer();
        sb.append(date).append("\t");
        sb.append(os).append("\t");
        sb.append(model).append("\t");
        sb.append(version).append("\t");
        return sb.toString();
    }
}
