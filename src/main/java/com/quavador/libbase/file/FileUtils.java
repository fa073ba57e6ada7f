package com.quavador.libbase.file;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of libbase.
 */
public class FileUtils {

    /** True when path is a file afterwards, creating it and its folders if missing. */
    public static boolean createOrExistsFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True when no file is left at path. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || (file.isFile() && file.delete());
    }
}
