/*
 * Checks that external storage is mounted and whether its free space covers a given size.
 */
package com.zaltatro.game.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储状态
 */
public class StorageUtils {

    /**
     * 外部存储已挂载且可写
     */
    public static boolean isSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储的可用空间是否不小于 size 字节
     */
    public static boolean hasEnoughSpace(long size) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Compares the bytes available to this app with size. Any failure reading the file
            // system reports not enough space.
            return stat.getAvailableBytes() >= size;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
