/*
 * Extracts a ZIP archive into a directory, optionally keeping only entries whose name contains a
 * given substring, case-insensitively. It returns the destination files, or null when a directory
 * or file cannot be created. Each destination is resolved canonically and must equal or lie under
 * the canonical output directory, otherwise an IOException stops extraction. The finally block
 * closes the archive on every exit from the loop.
 */
package com.eldara.master.utils;

import android.text.TextUtils;

import com.eldara.master.common.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static boolean unzip(File zipFile, File outDir) throws IOException {
        List<File> files = unzip(zipFile, outDir, null);
        // False for a null zipFile or outDir or a failed create; an IOException still propagates.
        return files != null;
    }

    public static List<File> unzip(File zipFile, File outDir, String postfix) throws IOException {
        if (zipFile == null || outDir == null) {
            return null;
        }

        List<File> files = new ArrayList<File>();

        String outPath = outDir.getCanonicalPath();
        // The trailing separator stops a sibling such as /out2 from passing a prefix check against
        // /out.
        String outPrefix = outPath.endsWith(File.separator) ? outPath : outPath + File.separator;

        ZipFile zip = new ZipFile(zipFile);
        try {
        Enumeration<?> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String entryName = entry.getName();
            // Matching uses contains, not endsWith, on the name from FileHelper.getFileName, so
            // postfix "jpg" also matches "a.jpg.txt".
            if (!TextUtils.isEmpty(postfix) && !FileHelper.getFileName(entryName).toLowerCase().contains(postfix.toLowerCase())) {
                continue;
            }

            String fullPath = outDir + File.separator + entryName;
            File destFile = new File(fullPath);
            String destPath = destFile.getCanonicalPath();
            // An entry named "../x" resolves above outPath and is rejected, while one resolving to
            // outPath itself is allowed.
            if (!destPath.equals(outPath) && !destPath.startsWith(outPrefix)) {
                throw new IOException("Zip entry outside of target directory: " + entryName);
            }
            files.add(destFile);

            if (entry.isDirectory()) {
                if (!FileHelper.createDir(destFile)) {
                    // Returning here leaves earlier entries on disk, and the outer finally still
                    // closes the zip.
                    return null;
                }
            } else {
                if (!FileHelper.createFile(destFile)) {
                    return null;
                }

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;

                try {
                    bis = new BufferedInputStream(zip.getInputStream(entry));
                    bos = new BufferedOutputStream(new FileOutputStream(destFile));

                    int readLen = 0;
                    byte[] buf = new byte[1024];
                    while ((readLen = bis.read(buf)) != -1) {
                        bos.write(buf, 0, readLen);
                    }

                } finally {
                    StreamUtil.close(bis, bos);
                }
            }
        }
        } finally {
            zip.close();
        }

        return files;
    }
}
