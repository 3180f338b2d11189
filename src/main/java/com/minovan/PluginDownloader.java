/*
 * Keeps one plugin's extracted files in the plugin directory matched to a remote version. The
 * constructor loads version.txt into a name-to-version map, and needsUpdate compares the recorded
 * version and the expected file set against the remote version. download fetches a zip, unpacks
 * its entries flat into the plugin directory and then deletes the zip. Callers start with
 * checkUpdate, which answers onComplete when nothing is needed and onDownloadNeeded otherwise;
 * load then downloads, records the remote version and rewrites version.txt. Every Callback method
 * runs on the thread that called into this class.
 */
package com.minovan;

import android.content.Context;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.SafeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class PluginDownloader {
    /**
     * onProgress receives the byte count of one read chunk, not a running total. onComplete fires
     * both when no update is needed and after a download succeeds.
     */
    public interface Callback {
        void onDownloadNeeded();
        void onProgress(int newDownloaded);
        void onComplete();
        void onError();
    }

    private Context context;
    private String pluginName;
    private String remoteVersion;
    private String downloadUrl;
    /**
     * Content length of the last download's HTTP response. It is 0 before any download and -1 when
     * the server sends no length.
     */
    private int totalBytes;

    /**
     * Version recorded for pluginName in version.txt. It stays empty when the file or the entry is
     * missing, and needsUpdate treats that as out of date.
     */
    private String installedVersion = "";
    /**
     * Every name:version pair read from version.txt, so that rewriting the file keeps the entries
     * of other plugins.
     */
    private HashMap<String, String> versions = new HashMap<String, String>();

    public PluginDownloader(Context context, String pluginName, String remoteVersion, String downloadUrl) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.context = context;
        this.pluginName = pluginName;
        this.remoteVersion = remoteVersion;
        this.downloadUrl = downloadUrl;
        readVersions();
    }

    /**
     * File names are joined to the directory string with no separator added. Files that are
     * already absent are skipped.
     */
    private void deleteExtracted() {
        String[] files = PluginPaths.FILES;
        String fromDir = PluginPaths.getPluginDir(context);
        for (int i = 0; i < files.length; i++) {
            File file = new SafeFile(fromDir + files[i]);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns true only if every name in PluginPaths.FILES exists in the plugin directory. An
     * empty list yields true.
     */
    private boolean allFilesExist() {
        String[] files = PluginPaths.FILES;
        String fromDir = PluginPaths.getPluginDir(context);

        for (int i = 0; i < files.length; i++) {
            File file = new SafeFile(fromDir + files[i]);
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Comparison ignores case. Example: installed "1.2", remote "1.2" and all files present
     * returns false. Remote "1.3" or any missing file first deletes the extracted files and then
     * returns true, so a stale set never sits beside a new download.
     */
    public boolean needsUpdate() {
        if (TextUtils.isEmpty(installedVersion) || !installedVersion.equalsIgnoreCase(remoteVersion) || !allFilesExist()) {
            deleteExtracted();
            return true;
        }
        return false;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    /**
     * Streams the response into pluginDir + pluginName + ".zip", then copies each non-directory
     * entry into the plugin directory. Returns true right after onComplete; any exception leads to
     * onError and a false result. The finally block closes only the zip's output stream.
     */
    public boolean download(Callback callback) {
        boolean result = false;
        InputStream in = null;
        int len = 0;
        byte[] buffer = new byte[4096];
        File file = null;
        OutputStream out = null;

        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            String savePath = PluginPaths.getPluginDir(context) + pluginName + ".zip";
            in = urlConnection.getInputStream();
            // Set before any bytes are read, so onProgress listeners can already divide by it.
            totalBytes = urlConnection.getContentLength();
            file = new SafeFile(savePath);
            // Removes a leftover zip from an earlier run before the new one is written.
            if (file.isFile() && file.exists()) {
                file.delete();
                file = new SafeFile(savePath);
            }

            // Makes sure the directory pluginDir + pluginName + separator exists before the zip
            // file is created.
            String dir = PluginPaths.getPluginDir(context) + pluginName + File.separator;
            File parent = new SafeFile(dir);
            if (!parent.exists()) {
                parent.mkdirs();
            }

            file.createNewFile();
            out = new FileOutputStream(file);

            // Each chunk, at most 4096 bytes, is reported before it is written.
            while ((len = in.read(buffer)) != -1) {
                callback.onProgress(len);
                out.write(buffer, 0, len);
            }
            // Flushing puts the whole archive on disk before ZipFile opens the same path.
            out.flush();

            ZipFile zipFile = new ZipFile(savePath);
            Enumeration<?> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry inZipEntry = (ZipEntry) e.nextElement();
                if (!inZipEntry.isDirectory()) {
                    InputStream srcStream = zipFile.getInputStream(inZipEntry);
                    String name = inZipEntry.getName();
                    // Keeps only the part after the last '/', so "a/b/lib.so" is written as
                    // "lib.so", and entries sharing a file name overwrite one another.
                    name = name.substring(name.lastIndexOf("/") + 1);
                    File dfile = new SafeFile(PluginPaths.getPluginDir(context) + name);
                    OutputStream dStream = new FileOutputStream(dfile);
                    try {
                        byte[] bt = new byte[1024 * 1024];
                        int readLen = srcStream.read(bt);
                        while (readLen != -1) {
                            dStream.write(bt, 0, readLen);
                            readLen = srcStream.read(bt);
                        }
                    } catch (Exception e2) {
                        // a failed copy of one entry stops the extraction
                        dfile.delete();
                        // Rethrowing hands the failure to the outer catch, which calls onError.
                        // Entries already extracted stay on disk.
                        throw e2;
                    } finally {
                        dStream.close();
                    }
                    srcStream.close();
                }
            }
            zipFile.close();
            // The zip is deleted only after every entry has been extracted; on failure it stays
            // behind.
            new SafeFile(savePath).delete();
            result = true;
            callback.onComplete();
        } catch (Exception e) {
            callback.onError();
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * needsUpdate deletes stale files, so an onDownloadNeeded answer means the plugin directory no
     * longer holds a usable set.
     */
    public void checkUpdate(Callback callback) {
        if (!needsUpdate()) {
            callback.onComplete();
        } else {
            callback.onDownloadNeeded();
        }
    }


    /**
     * download runs synchronously, so the callback's onComplete or onError fires before
     * remoteVersion is stored for pluginName and version.txt is rewritten.
     */
    public void load(Callback callback) {
        download(callback);
        recordVersion();
        writeVersions();
        installedVersion = remoteVersion;
    }

    /**
     * Parses "name:version;name:version;". A segment without exactly one ':' is skipped. Example:
     * "laya:1.2;other:3" gives {laya=1.2, other=3}, and installedVersion becomes "1.2" when
     * pluginName matches "laya" ignoring case. Errors are printed, and whatever was parsed before
     * them is kept.
     */
    private void readVersions() {
        File verFile = new SafeFile(PluginPaths.getPluginDir(context) + "version.txt");
        if (verFile.exists()) {
            FileInputStream inputStream = null;
            try {
                try {
                    inputStream = new FileInputStream(verFile);
                    // The file is read in one call sized by available().
                    byte[] buffer = new byte[inputStream.available()];
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead >= 0) {
                        String verStr = EncodingUtils.getString(buffer, "UTF-8");
                        if (verStr != null && verStr != "") {
                            String[] segments = verStr.split(";");
                            for (int i = 0; i < segments.length; i++) {
                                String[] components = segments[i].split(":");
                                if (components.length == 2) {
                                    versions.put(components[0], components[1]);
                                    if (components[0].equalsIgnoreCase(pluginName)) {
                                        installedVersion = components[1];
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Overwrites version.txt with every map entry as key:value followed by ';', the format
     * readVersions parses. Entry order follows HashMap iteration, and getBytes uses the platform
     * default charset.
     */
    private void writeVersions() {
        SafeFile verFile = new SafeFile(PluginPaths.getPluginDir(context) + "version.txt");
        StringBuilder builder = new StringBuilder();
        Set<String> keys = versions.keySet();
        for (String key : keys) {
            String ver = versions.get(key);
            builder.append(key);
            builder.append(":");
            builder.append(ver);
            builder.append(";");
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(verFile);
            outputStream.write(builder.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier entry for this plugin and leaves the entries of other plugins
     * untouched.
     */
    private void recordVersion() {
        versions.put(pluginName, remoteVersion);
    }
}
