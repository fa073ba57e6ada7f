package com.quavador.libbase.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File read and write helpers of libbase.
 */
public class FileIOUtils {

    /** Replaces the file's content with bytes; force also syncs it to the disk. */
    public static boolean writeFileFromBytesByChannel(String path, byte[] bytes, boolean isForce) {
        if (bytes == null || !FileUtils.createOrExistsFile(path)) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "rw");
             FileChannel channel = file.getChannel()) {
            channel.truncate(0);
            channel.write(ByteBuffer.wrap(bytes));
            if (isForce) {
                channel.force(true);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's content as UTF-8 text; null when it cannot be read. */
    public static String readFile2String(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
