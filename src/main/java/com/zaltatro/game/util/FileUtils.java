/*
 * Static helpers on path strings: existence, create, delete, rename, and whole-file line reading
 * and writing in UTF-8. All helpers except readLines and writeLines treat a null or empty path as
 * failure and return false instead of throwing.
 */
package com.zaltatro.game.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 创建文件(及其目录)
     * @param deleteOld 已存在时先删除
     */
    public static boolean createFile(String path, boolean deleteOld) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing file counts as success when deleteOld is false. When it is true, the delete
        // result is not checked; if the delete fails, the file is still there and createNewFile
        // returns false.
        if (file.exists()) {
            if (!deleteOld) {
                return true;
            }
            file.delete();
        }
        File parent = file.getParentFile();
        // Missing parent directories are created first, otherwise createNewFile would throw
        // IOException. The mkdirs result is ignored, so a failure shows up as that exception,
        // which is logged and returned as false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false both for a file that does not exist and for one that cannot be deleted.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean renameFile(String fromPath, String toPath) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        return new File(fromPath).renameTo(new File(toPath));
    }

    /**
     * 按行读取(UTF-8)
     */
    public static List<String> readLines(String path) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Unlike the other helpers, a missing or unreadable file throws to the caller. The finally
        // block closes the reader even when a read fails midway.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    /**
     * 按行写入(UTF-8)，覆盖原内容
     */
    public static boolean writeLines(String path, List<String> lines) {
        BufferedWriter writer = null;
        try {
            // FileOutputStream truncates an existing file, and each line is followed by the
            // platform line separator. Only IOException is caught, so a null list throws out of
            // the method after the file has already been truncated.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
