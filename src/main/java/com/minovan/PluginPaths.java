/*
 * Supplies the plugin's storage locations: an app-private directory from Context.getDir, the file
 * names that must all exist for the plugin to count as installed, and a cache root on external
 * storage.
 */
package com.minovan;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 插件文件路径
 */
public class PluginPaths {

    // 插件包解压出的文件，全部存在才算已安装
    public static String[] FILES = { "LayaBoxPlayer.jar" };

    // sd卡上的缓存根目录，以分隔符结尾
    public static String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "zaltatro" + File.separator + "game" + File.separator;

    /**
     * 插件目录(应用私有，已创建)，以分隔符结尾
     */
    public static String getPluginDir(Context context) {
        // Context.getDir creates the directory if it is missing, so callers can write into it
        // directly; the separator is appended so that a name from FILES can simply be
        // concatenated.
        return context.getDir("laya_plugin", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }
}
