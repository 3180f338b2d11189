package com.zaltatro.game.core;

import android.os.Environment;

import java.io.File;

/**
 * 游戏中心的文件路径
 */
public class GamePaths {

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zaltatro/game";

    public static final String rootDir = ROOT_DIR;

    // 图片缓存目录
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "/.cache/images/";

    public static final String cacheDir = IMAGE_CACHE_DIR;

    // apk下载目录
    public static final String APK_DIR = ROOT_DIR + "/download/";

    // 下载临时文件目录
    public static final String TEMP_DIR = ROOT_DIR + "/.temp/";

    // 保存的图片目录
    public static final String IMAGE_SAVE_DIR = ROOT_DIR + "/images/";

    // 下载列表备份文件
    public static final String downloadBackupFile = ROOT_DIR + "/.backup/downloads.txt";

    public static void init() {
        createDirs();
    }

    /**
     * 创建目录
     */
    public static void createDirs() {
        String[] dirs = { ROOT_DIR, IMAGE_CACHE_DIR, APK_DIR, TEMP_DIR, IMAGE_SAVE_DIR,
                new File(downloadBackupFile).getParent() };
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public static String getApkDir() {
        return APK_DIR;
    }

    public static String getImageSaveDir() {
        return IMAGE_SAVE_DIR;
    }
}
