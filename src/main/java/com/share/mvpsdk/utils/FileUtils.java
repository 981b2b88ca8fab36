/*
 * Cache helpers over one directory list: cacheDirs gives the internal cache dir plus the external
 * one when it exists. cleanCache empties each dir, and getFileSizeWithfile adds up their file
 * sizes recursively and formats the total.
 */
package com.share.mvpsdk.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存：应用的内部和外部缓存目录
 */
public class FileUtils {

    public static void cleanCache(Context context) {
        for (File dir : cacheDirs(context)) {
            deleteContents(dir);
        }
    }

    public static String getFileSizeWithfile(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += sizeOf(dir);
        }
        return Formatter.formatFileSize(context, size);
    }

    private static File[] cacheDirs(Context context) {
        File external = context.getExternalCacheDir();
        // getExternalCacheDir can return null, for example when shared storage is unavailable;
        // then only the internal dir is used.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                // Children are emptied first because File.delete fails on a non-empty directory;
                // the cache dirs themselves are kept.
                child.delete();
            }
        }
    }
}
