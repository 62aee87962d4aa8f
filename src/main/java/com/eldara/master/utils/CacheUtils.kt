/*
 * Helpers that measure, format and empty the app's cache folders. clearCache sizes seven folders
 * with getFolderSize and logs the total through formatSize. It then empties each folder with
 * deleteFolder and asks the image loader and the IM client to drop their stored data. External
 * folders can be null when storage is unavailable; they then count as 0 bytes and are skipped when
 * deleting.
 */
package com.eldara.master.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.eldara.carmaster.im.ImClient
import com.eldara.log.BcbLogger
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.utils.StorageUtils
import java.io.File
import java.math.BigDecimal

class CacheUtils {
    companion object {
        /**
         * 清理缓存
         */
         fun clearCache(ctx: Context) {
            val cacheDir = ctx.cacheDir
            val cacheSize = getFolderSize(cacheDir)

            val filesDir = ctx.externalCacheDir
            // getExternalCacheDir can return null, and the size falls back to 0 bytes.
            val fileSize = filesDir?.let { getFolderSize(it) } ?: 0L

            val musicDir = ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            val musicSize = musicDir?.let { getFolderSize(it) } ?: 0L

            val picturesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val picturesSize = picturesDir?.let { getFolderSize(it) } ?: 0L


            val dirDownload = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val dirDownloadSize = dirDownload?.let { getFolderSize(it) } ?: 0L

            val imageLoaderCache = StorageUtils.getCacheDirectory(ctx)
            val imageLoaderSize = getFolderSize(imageLoaderCache)

            val baiduCache = ctx.getExternalFilesDir("baidu")
            val baiduSize = baiduCache?.let { getFolderSize(it) } ?: 0L


            // The total is only logged; clearCache returns nothing.
            val fileSize1 = cacheSize + fileSize + musicSize + picturesSize + dirDownloadSize + imageLoaderSize + baiduSize
            BcbLogger.debug("cacheSize: = " + cacheDir.absolutePath + "---" + formatSize(fileSize1.toDouble()))

            // deleteFolder also removes each root folder once it has been emptied, not just its
            // contents.
            deleteFolder(cacheDir.absolutePath)
            filesDir?.let { deleteFolder(it.absolutePath) }
            musicDir?.let { deleteFolder(it.absolutePath) }
            picturesDir?.let { deleteFolder(it.absolutePath) }
            dirDownload?.let { deleteFolder(it.absolutePath) }
            deleteFolder(imageLoaderCache.absolutePath)
            baiduCache?.let { deleteFolder(it.absolutePath) }
            // Runs after the folder deletes, so the image loader also clears its own disk cache
            // record.
            ImageLoader.getInstance().clearDiskCache()
            ImClient.getInstance().deleteAll()
        }

        /**
         * 取得文件夹大小
         */
         fun getFolderSize(file: File): Long {
            // Adds up file lengths through all subfolders, and folders themselves add nothing. If
            // listFiles yields null (not a folder or unreadable), the exception is caught and the
            // sum found so far is returned, which is 0 at the top level.
            var size: Long = 0
            try {
                val fileList = file.listFiles()
                for (i in fileList.indices) {
                    if (fileList[i].isDirectory) {
                        size += getFolderSize(fileList[i])
                    } else {
                        size += fileList[i].length()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return size
        }

        /**
         * 格式化单位
         */
         fun formatSize(size: Double): String {
            // Divides by 1024 per step and stops at the first unit below 1. For example, 1536.0
            // gives kiloByte 1.5 and megaByte under 1, so the result is "1.50KB".
            val kiloByte = size / 1024
            var DecimalFormat: String
            if (kiloByte < 1) {
                // Bytes are not rounded, so 512.0 becomes "512.0Byte".
                DecimalFormat = size.toString() + "Byte"
                return DecimalFormat
            }

            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                // The BigDecimal is built from the Double's string so that setScale rounds the
                // printed decimal. HALF_UP turns 1.005 into 1.01.
                val result1 = BigDecimal(kiloByte.toString())
                DecimalFormat = result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
                return DecimalFormat
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                val result2 = BigDecimal(megaByte.toString())
                DecimalFormat = result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                return DecimalFormat
            }

            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                val result3 = BigDecimal(gigaByte.toString())
                DecimalFormat = result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
                return DecimalFormat
            }

            // Reached for 1 TB or more; the value is still rounded to two places.
            val result4 = BigDecimal(teraBytes)

            return (result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB")
        }

        /**
         * 清空文件夹
         */
         fun deleteFolder(filePath: String) {
            // An empty path returns without touching any file.
            if (TextUtils.isEmpty(filePath)) {
                return
            }
            try {
                val file = File(filePath)
                // Children are deleted first, because File.delete fails on a folder that still has
                // entries.
                if (file.isDirectory) {
                    val fileList = file.listFiles()
                    for (i in fileList.indices) {
                        deleteFolder(fileList[i].absolutePath)
                    }
                }
                // A folder is deleted only if its fresh listing is empty, so one child that cannot
                // be deleted keeps all its parents in place.
                if (!file.isDirectory) {
                    file.delete()
                } else {
                    val fileList = file.listFiles()
                    if (fileList.size == 0) {
                        file.delete()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
