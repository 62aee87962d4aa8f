/*
 * Turns the Uri in a picked-file intent into a file-system path by querying content providers for
 * the _data column. getPath chooses by SDK level. From API 19 it tries document Uris from the
 * media and downloads providers, then plain content Uris, then file Uris. Below 19 it queries the
 * intent's Uri directly. Every provider lookup ends in getDataColumn, and most failed lookups give
 * null rather than an exception.
 */
package com.eldara.master.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves file paths from a file intent.
 */
public class FilePathResolver {

    /**
     * Below API 19 no selection is used, so the path comes from the first row the intent's Uri
     * returns.
     */
    private static String getPathLegacy(Activity context, Intent data) {
        Uri uri = data.getData();
        return getDataColumn(context, uri, null);
    }

    /**
     * Generically resolves the file path from an intent.
     *
     * @param context a valid context from which to resolve the file path
     * @param data a file intent
     * @return the file path if it could be resolved, or null otherwise
     */
    public static String getPath(Activity context, Intent data) {
        if(data == null)
            return null;
        int version = Build.VERSION.SDK_INT;
        return version >= 19 ?
            getPathKitKat(context, data) :
            getPathLegacy(context, data);
    }


    @TargetApi(19)
    private static String getPathKitKat(Activity context, Intent data) {
        final Uri uri = data.getData();
        final boolean isKitKatDocument = DocumentsContract.isDocumentUri(context, uri);
        // The document lookup runs for every Uri but gives null unless isKitKatDocument is true. A
        // document Uri returns this result even when it is null, so the content and file fallbacks
        // apply only to non-document Uris.
        final String document = getPathKitKatDocument(context, uri, isKitKatDocument);
        if (isKitKatDocument) {
            return document;
        }
        final String content = getPathKitKatContent(context, uri);
        if (content != null) {
            return content;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @TargetApi(19)
    private static String getPathKitKatDocument(Activity context, Uri uri, boolean isKitKatDocument) {
        String path = null;
        // Document Uris from any authority other than the two checked below leave path null.
        if (isKitKatDocument) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form "type:id", so "image:42" gives "42". An id
                // without a colon throws. The table queried matches the type of the document.
                String[] split = docId.split(":");
                String id = split[1];
                Uri mediaUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // _ID names the same column in the images, video and audio tables, so "video:7"
                // queries the video table with _id=7.
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getDataColumn(context, mediaUri, selection);
            } else if ("com.android.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDataColumn(context, contentUri, null);
                } catch (NumberFormatException e) {
                    path = null;
                }
            }
        }
        return path;
    }

    @TargetApi(19)
    private static String getPathKitKatContent(Activity context, Uri uri) {
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null);
        }
        return path;
    }

    private static String getDataColumn(Activity context, Uri uri, String selection) {
        String result = null;
        Cursor cursor = context.getContentResolver()
                .query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read. A null cursor, an empty result or a missing _data
                // column each leave the result null.
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    result = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return result;
    }

}
