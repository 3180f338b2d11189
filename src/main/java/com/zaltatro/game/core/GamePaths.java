/*
 * Builds every game-center path on one external-storage root and creates the whole directory tree
 * in a single call; the path constants are fixed when the class is loaded, so call createDirs
 * before writing to any of them.
 */
package com.zaltatro.game.core;

import android.os.Environment;

import java.io.File;

/**
 * 游戏中心的文件路径
 */
public class GamePaths {

    /**
     * Has no trailing slash; each sub-path appends its own leading "/" to it.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zaltatro/game";

    // 图片缓存目录
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "/.cache/images/";

    // apk下载目录
    public static final String APK_DIR = ROOT_DIR + "/download/";

    // 下载临时文件目录
    public static final String TEMP_DIR = ROOT_DIR + "/.temp/";

    // 下载列表备份文件
    public static final String downloadBackupFile = ROOT_DIR + "/.backup/downloads.txt";

    /**
     * 创建目录
     */
    public static void createDirs() {
        // The backup entry is a file, so its parent ".backup" directory is created instead; the
        // trailing "/" on the other entries is dropped by File.
        String[] dirs = { ROOT_DIR, IMAGE_CACHE_DIR, APK_DIR, TEMP_DIR, getImageSaveDir(),
                new File(downloadBackupFile).getParent() };
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                // mkdirs also creates any missing parents, so the order of the array does not
                // matter.
                file.mkdirs();
            }
        }
    }

    // 保存的图片目录
    public static String getImageSaveDir() {
        return ROOT_DIR + "/images/";
    }
}
