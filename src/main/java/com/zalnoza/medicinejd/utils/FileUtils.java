package com.zalnoza.medicinejd.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
    /**
     * Deletes the file or directory at path with everything under it; true when nothing is left.
     */
    public static boolean deleteDir(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
