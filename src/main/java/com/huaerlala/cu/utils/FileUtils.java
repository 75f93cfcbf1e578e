/*
 * Path helpers that work on the name after the last separator and its last dot, plus deletions
 * that ignore missing files. Null paths give "" or do nothing.
 */
package com.huaerlala.cu.utils;

import java.io.File;
import java.util.Locale;

/**
 * File names and file removal.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The extension of the file name in path, without the dot, as written: "a/b.WebP" gives
     * "WebP". "" when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a/b.tar.gz" gives "gz", and "a/.profile" gives "profile".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The extension in lower case: "a/b.GIF" gives "gif".
     */
    public static String getFileFormat(String path) {
        return getFileExtension(path).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The file name in path without folder and extension: "a/b.jpg" gives "b".
     */
    public static String getFileNameNoFormat(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Splits at the same last dot as getFileExtension: "a/b.tar.gz" gives "b.tar", and
        // "a/.profile" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean isCheckFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the files under a folder, and those of its sub-folders; the folders themselves stay.
     * A plain file is deleted.
     */
    public static void deleteCacheFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be read, and the folder is then skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteCacheFile(child);
                }
            }
        } else {
            file.delete();
        }
    }

    public static void deleteFileByFilePath(String path) {
        if (path != null) {
            File file = new File(path);
            // Only a regular file is deleted; a folder at path is left alone.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
