/*
 * Static helpers for a game-center module: display formatting of counts, durations, dates and
 * sizes; package-manager queries about installed apps, icons, labels and signatures; device, SIM
 * and network identifiers; building and parsing game URLs; and starting downloads behind a
 * mobile-data confirmation. Download records live in two places, DownloadCache in memory and
 * DownloadOperator in the database, and the listing, backup and restore helpers read or write
 * them. restoreDownloads and restoreLocalGames are one-time tasks guarded by GameConfig flags.
 * Static fields hold shared state: the user's mobile-data consent, the time of the last no-network
 * tip, and a main-thread Handler that shows that tip. Many methods fetch their Context from
 * GameCenterController or KGCommonApplication, so that context must be set before they are called.
 */
package com.zaltatro.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.common.activity.ActivityTracker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomUtil;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.useraccount.utils.HexUtil;
import com.zaltatro.common.useraccount.utils.KeyCipher;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.utils.SafeFile;
import com.zaltatro.game.R;
import com.zaltatro.game.core.AppScanner;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.db.dao.DownloadOperator;
import com.zaltatro.game.dialog.MobileDataDialog;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.LocalGameCheckRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameUtils {
    /**
     * Set to true only when the user picks continue in MobileDataDialog. Nothing in this class
     * resets it, so after one consent every later downloadAppsWithConfirm call starts downloads at
     * once and skips the network check and the dialog.
     */
    public static boolean mobileDataAllowed;
    /**
     * Time in milliseconds of the last posted no-network tip. It starts at 0, so the first failed
     * check in a process always posts the tip.
     */
    private static long lastToastTime;
    /**
     * Bound to the main looper, so checkNetworkAndToast can be called from any thread and the tip
     * still runs on the UI thread. Message what 1 carries the current Activity in obj.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // ActivityTracker may give no Activity. In that case the tip is skipped instead of
                // failing the cast.
                if (msg.obj != null && (msg.obj instanceof Activity))
                    ActivityHelper.showNoNetworkTip((Activity) msg.obj);
                break;
            default:
                break;
            }
        }
    };
    private static Random random = new Random();

    /**
     * 下载图片并保存到本地
     */
    public static void downloadImage(final Context context, final String url) {
        String filePath = GamePaths.getImageSaveDir() + getFileName(url);
        FileUtils.createFile(filePath, true);

        FileOutputStream fos = null;
        try {
            // The request and copy run on the calling thread. On Android a call from the main
            // thread throws, and the catch below then reports the failure.
            URL file = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) file.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20000);
            // Only a 200 response writes the file. Any other status returns quietly, with no toast
            // and a file left empty.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int len = -1;
                SafeFile imageFile = new SafeFile(filePath);
                fos = new FileOutputStream(imageFile);
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();

                // update MediaProvider
                MediaScannerConnection.scanFile(context,
                        new String[]{filePath}, null,
                        null);
                // Shows the save folder relative to the storage root by cutting off
                // GamePaths.ROOT_DIR plus the slash.
                ToastUtil.postToast("图片已保存至" + GamePaths.getImageSaveDir().replace(GamePaths.ROOT_DIR + "/", "") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.postToast("");
        } finally {
            // The output stream is closed in finally so the file handle is released on both
            // success and failure.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 数字格式化显示
     */
    public static String formatCount(int num) {
        // Scales by a million, ten thousand or a thousand and keeps two decimals by integer
        // truncation, not rounding. For example 1239 becomes 1239*100/1000 = 123, then 1.23. 25678
        // becomes 256, then 2.56. No unit suffix is added. Values up to 999 are returned as is.
        String result = "";
        if (num > 1000000) {
            result = num * 100 / 1000000 / 100.0f + "";
        } else if (num >= 10000 && num < 1000000) {
            result = (num * 100 / 10000) / 100.0f + "";
        } else if (num > 999 && num < 1000000) {
            result = num * 100 / 1000 / 100.0f + "";
        } else {
            result = num + "";
        }
        return result;
    }

    /**
     * 把秒转换成时间
     */
    public static String formatDuration(int time) {
        // Negative input is clamped to 0, so a second value is always produced.
        time = Math.max(time, 0);
        // Splits seconds into days, hours, minutes and seconds with division and remainder. For
        // example 3725 gives day 0, hour 1, minute 2, second 5.
        int day = time / (60 * 60 * 24);
        int hour = (time % (60 * 60 * 24) / (60 * 60));
        int minius = (time % (60 * 60 * 24) % (60 * 60) / 60);
        int second = (time % (60 * 60 * 24) % (60 * 60) % 60);

        StringBuilder builder = new StringBuilder();
        // A larger unit is written only when it or a larger unit is nonzero. Leading zero units
        // are dropped, but a zero between nonzero units is kept.
        if (day > 0) {
            builder.append(day + "");
        }
        if (day > 0 || hour > 0) {
            builder.append(hour + "");
        }
        if (day > 0 || hour > 0 || minius > 0) {
            builder.append(minius + "");
        }
        builder.append(second + "");
        return builder.toString();
    }

    /**
     * 增加兑换次数
     */
    public static void addExchangeCount(int count) {
        // Does nothing until the controller has a context, because GameConfig needs it.
        if (GameCenterController.getInstance().getContext() != null) {
            // 检查是否换了用户
            GameConfig.getInstance().checkUser(Environment.getUserId());
            // 记录次数
            int exchangeCount = GameConfig.getInstance().getEarnGiftRecordNum();
            // The count is not clamped, so a negative argument lowers the stored total.
            GameConfig.getInstance().setEarnGiftRecordNum(exchangeCount + count);
            // 发送广播
            Intent intent = new Intent("com.zaltatro.game.action_exchange_record_changed");
            // Listeners of this action can refresh the exchange-record display.
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * 重置兑换记录
     */
    public static void resetExchangeCount() {
        if (GameCenterController.getInstance().getContext() != null) {
            int exchangeCount = GameConfig.getInstance().getEarnGiftRecordNum();
            // Writes and broadcasts only when the count is actually nonzero, which avoids a
            // broadcast when nothing changed.
            if (exchangeCount != 0) {
                GameConfig.getInstance().setEarnGiftRecordNum(0);
                Intent intent = new Intent("com.zaltatro.game.action_exchange_record_changed");
                BroadcastHelper.sendBroadcast(intent);
            }
        }
    }

    /**
     * 是否为空的字符串
     */
    public static boolean isBlank(String value) {
        // Null and "" count as blank. After that, only characters that Character.isWhitespace
        // accepts keep the result true. For example " \t" is blank and " a" is not.
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        char[] chars = value.toCharArray();
        for (char c : chars) {
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将富文本内容中的图片转换成可显示的内容（显示图片水平居中）
     */
    public static String convertImgTags(String htmlString) {
        // Group 0 is the whole img tag and group 1 is the src value inside single or double
        // quotes. Matching ignores case.
        Pattern imgPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = imgPattern.matcher(htmlString);
        StringBuffer buffer = new StringBuffer();
        // The meta tag is put in front of the output even when no img tag is found.
        buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html\"; charset=\"UTF-8\" />");
        while (matcher.find()) {
            // The markers are searched in the whole tag text, so they can appear in any attribute
            // or in the URL. "unfix" is checked first and wins if both appear.
            String src = matcher.group(0);
            if (src.toLowerCase().contains("unfix")) {
                // An unfix image keeps its original tag, preceded by a centered paragraph opener.
                matcher.appendReplacement(buffer, "<p align=\"center\">"
                        + src + "");
            } else if (src.toLowerCase().contains("fullfix")) {
                // "%%" in String.format writes a literal percent sign. The image is rebuilt from
                // its src alone at full width, and other attributes are dropped.
                matcher.appendReplacement(buffer, String.format(
                        "<p align=\"center\"><img src=\"%s\" width=\"100%%\" /></p>",
                        matcher.group(1)));
            } else {
                // Default images are rebuilt at 90% width and centered.
                matcher.appendReplacement(buffer, String.format(
                        "<p align=\"center\"><img src=\"%s\" width=\"90%%\" /></p>",
                        matcher.group(1)));
            }
        }
        // Copies the text after the last match so nothing after the final image is lost.
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 根据url地址获取文件名
     */
    public static String getFileName(String url) {
        String fileName = "";
        // Null, empty or slash-free input gives "". A URL ending in '/' also gives "".
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString = "";
        // Zero and negative sizes give an empty result at once.
        if (fileSize <= 0) {
            return "";
        }
        // The threshold is 1024*1024/10 = 104857.6 bytes, a tenth of a megabyte.
        if (fileSize < 1024 * 1024 / 10.0) {
            fileSizeString = "";
        } else {
            // Larger sizes are converted to megabytes by dividing by 1024 twice.
            fileSizeString = String.format("", fileSize / 1024.0f / 1024.0f) + "";
        }
        return fileSizeString;
    }

    /**
     * 获取格式化号码
     */
    public static String formatNumber(long num) {
        // Values under 10000, including negatives, are returned as plain digits.
        if (num < Math.pow(10, 4)) {
            return String.valueOf(num);
        } else if (num >= Math.pow(10, 4) && num < Math.pow(10, 5)) { // 1W~10W
            // From 10000 to 99999 the value is shown in units of ten thousand with one decimal.
            // For example 12345 becomes 1.2345, formatted as "1.2" by DecimalFormat's default
            // half-even rounding.
            return new DecimalFormat(".0").format((float) (num / Math.pow(10, 4))) + "";
        }
        // From 100000 up, the unit count is truncated to a whole number. For example 234567
        // becomes 23.
        return (int) (num / Math.pow(10, 4)) + "";
    }

    /**
     * 启动指定包名的应用
     */
    public static void launchApp(String packageName) {
        // The application context is not an Activity, so the start below needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = KGCommonApplication.getContext();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // A package that is no longer installed gets a toast instead of a launch attempt.
                if (!GameUtils.isAppInstalled(context, packageName)) {
                    Toast.makeText(context, "该应用已卸载", Toast.LENGTH_SHORT).show();
                    return;
                }

                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, and then nothing happens.
                Intent launchable = context.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (launchable != null) {
                    List<ResolveInfo> appList = context.getPackageManager()
                            .queryIntentActivities(launchable, 0);

                    if (appList != null && appList.size() > 0) {
                        // The first resolved activity becomes an explicit component, so the launch
                        // does not depend on intent resolution again.
                        ResolveInfo launchableActivity = appList.iterator()
                                .next();

                        if (launchableActivity != null) {
                            ComponentName componentName = new ComponentName(
                                    launchableActivity.activityInfo.packageName,
                                    launchableActivity.activityInfo.name);
                            Intent launchApp = new Intent();
                            launchApp.setComponent(componentName);
                            launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchApp);
                        }
                    }
                }

            }

        } catch (Exception e) {
            Toast.makeText(context, "该应用不能正常启动", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 复制内容到剪贴板
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(String content) {
        Context context = GameCenterController.getInstance().getContext();

        // Without a controller context the copy is skipped silently.
        if (context == null) {
            return;
        }
        // HONEYCOMB and later use the ClipData API. Older systems use the text-only clipboard
        // service.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);

        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(content);
        }
    }

    /**
     * 获取应用的图标
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Returns null for an empty package name, an uninstalled package or any lookup error, so
        // callers keep their own fallback icon.
        Drawable icon = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm
                        .getPackageInfo(packageName, 0);
                if (info != null) {
                    icon = info.applicationInfo.loadIcon(pm);
                }
            } catch (Exception e) {

            }
        }
        return icon;
    }

    /**
     * 判断被下载的应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Any exception counts as not installed, including NameNotFoundException and a failure
        // from a null context.
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                if (info != null) {
                    isInstalled = true;
                }
            } catch (Exception e) {
            }
        }
        return isInstalled;
    }

    /**
     * True only when the package is installed with exactly this versionCode. Only
     * NameNotFoundException is caught here, so other exceptions reach the caller.
     */
    public static boolean isAppVersionInstalled(Context context, String packageName, int versionCode) {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                if (info != null && versionCode == info.versionCode) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isInstalled;
    }

    /**
     * 开始动画
     */
    public static void startDelayedAnimation(Context context, View view, long delay) {
        // The animation comes from a resource, but its duration is then forced to 600 ms and its
        // start offset to the given delay. A caller can stagger several views by passing different
        // delays.
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.liwu_layout_in_center);
        animation.setDuration(600);
        animation.setStartOffset(delay);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * 单位dp转换像素px
     *
     * @param context 上下文
     * @param dp      转换的dp对动态单位
     */
    public static int dpToPx(Context context, final float dp) {
        // With no context the dp value is returned unscaled, truncated to an int.
        if (context == null) {
            return ((int) dp);
        }
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example
        // density 2.75 and 10 dp give 27.5 + 0.5, so 28.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * 单位dp转换像素px
     *
     * @param dp 转换的dp对动态单位
     */
    public static int dpToPxAppContext(float dp) {
        // Needs the controller context to be set. applyDimension's float is truncated, not
        // rounded, so 10 dp at density 2.75 gives 27 here, while dpToPx gives 28.
        Resources r = GameCenterController.getInstance().getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }


    /**
     * 获取屏幕尺寸
     */
    public static Point getScreenSize(Context context) {
        // Reads the default display through WindowManager, not resource metrics as getScreenPixels
        // does.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        int x = metrics.widthPixels;
        int y = metrics.heightPixels;

        return new Point(x, y);
    }

    /**
     * 判断用户是否是联通用户
     */
    public static boolean isUnicomUser() {
        // True when either UnicomUtil check holds.
        return UnicomUtil.isUnicomSubscriber() || UnicomUtil.isUnicomFreeFlow();
    }

    /**
     * 判断下载缓存中是否存在该应用
     */
    public static boolean isDownloading(String packageName) {
        // Searches the in-memory cache by ext2, which holds the package name throughout this
        // class. TextUtils.equals treats two nulls as equal, so a null name matches entries
        // without a package.
        boolean isExist = false;
        ArrayList<GameDownloadingInfo> allCacheFiles = DownloadCache.getAll();
        for (GameDownloadingInfo cacheFile : allCacheFiles) {
            if (TextUtils.equals(cacheFile.getExt2(), packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 获取所有已安装的应用列表
     */
    public static ArrayList<GameDownloadingInfo> getInstalledGameList(
            Context context) {
        // 获取所有已安装的应用
        // 1.获取缓存表所有应用的信息
        ArrayList<GameDownloadingInfo> allCacheFiles = DownloadCache.getAll();
        LogUtils.debug("", "allCacheFiles--size:"
                + allCacheFiles.size());
        // 2.通过缓存表获取当前玩家所有已安装应用的信息，按包名去重
        ArrayList<GameDownloadingInfo> allInstalledApps = new ArrayList<GameDownloadingInfo>();
        ArrayList<String> packageNames = new ArrayList<String>();
        // Only finished downloads of packages still installed are returned, one per package. The
        // first qualifying cache entry for a package wins.
        for (GameDownloadingInfo cacheFile : allCacheFiles) {
            // 判断应用是否还存在
            if (cacheFile == null) {
                continue;
            }
            if (cacheFile.getState() != DownloadState.FINISHED) {
                continue;
            }

            // 从缓存表查取已安装的游戏
            String packageName = cacheFile.getExt2();

            boolean isAppInstalled = isAppInstalled(context, packageName);
            // packageNames de-duplicates by package name. The contains check is linear, which
            // costs little for short download lists.
            if (isAppInstalled && !packageNames.contains(packageName)) {
                // 将图标更新为应用图标
                Drawable icon = getAppIcon(context, packageName);
                if (icon != null) {
                    // The live icon is stored on the entry object taken from the cache. When the
                    // lookup fails, the stored icon is kept.
                    cacheFile.setIcon(icon);
                }

                LogUtils.debug("", packageName);
                allInstalledApps.add(cacheFile);
                packageNames.add(packageName);
            }
        }
        LogUtils.debug("",
                "AllInstalledApps size:" + allInstalledApps.size());
        return allInstalledApps;
    }

    /**
     * 获取指定应用签名
     */
    public static String getAppSignature(Context context, String pkgName) {
        // Returns the hash of the first signature that hashes to a non-empty string. An
        // uninstalled package or any error gives "".
        String signatureHash = "";
        try {
            Signature[] signs = context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature sign : signs) {
                String hash = HashUtil.hashBytes(sign.toByteArray());
                if (!TextUtils.isEmpty(hash)) {
                    signatureHash = hash;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return signatureHash;
    }

    /**
     * 获取未安装的列表
     */
    public static ArrayList<AppInfo> getUninstalledApps() {
        // The result is null rather than an empty list when there are no downloads or all of them
        // are installed, so callers must check for null.
        ArrayList<GameDownloadingInfo> downloadApps = DownloadHelper
                .getDownloadedFiles(true);

        if (downloadApps != null && downloadApps.size() > 0) {
            ArrayList<AppInfo> uninstalledList = new ArrayList<AppInfo>();

            Context context = GameCenterController.getInstance().getContext();
            for (GameDownloadingInfo cacheFile : downloadApps) {
                // Installation is checked with the controller context, keyed by each entry's ext2
                // package name.
                boolean isAppInstalled = isAppInstalled(context, cacheFile.getExt2());
                if (!isAppInstalled) {
                    uninstalledList.add(DownloadHelper.toAppInfo(cacheFile));
                }
            }

            if (uninstalledList.size() > 0) {
                return uninstalledList;
            }
        }
        return null;
    }

    /**
     * 获得屏幕分辨率
     */
    public static int[] getScreenPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the application context's resource display metrics.
        DisplayMetrics dm = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int[] screen = new int[]{screenWidth, screenHeight};
        return screen;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        // Never returns null, so it is safe to concatenate or encode.
        return TextUtils.isEmpty(model) ? "" : model;
    }

    /**
     * 获取编码后的设备型号
     */
    public static String getEncodedDeviceModel() {
        return EncodeUtil.encode(getDeviceModel());
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        String release = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(release)) {
            return "";
        }
        return release.replaceAll("", "");
    }

    /**
     * 获取分辨率字符串，格式为 宽*高
     */
    public static String getResolution(Context context) {
        int[] pixels = getScreenPixels(context);
        // Produces width*height in pixels, for example "1080*1920".
        return pixels[0] + "*" + pixels[1];
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the app's own package info cannot be read.
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取网络类型编号
     */
    public static int getNetworkTypeCode(Context context) {
        String networkType = com.zaltatro.common.utils.NetworkUtils.getNetworkType(context);
        // "wifi" maps to 1. Any type not matched by the checks falls back to 4.
        if ("wifi".equals(networkType)) {
            return 1;
        } else if ("".equals(networkType)) {
            return 2;
        } else if ("".equals(networkType)) {
            return 3;
        } else if ("".equals(networkType)) {
            return 5;
        }
        return 4;
    }

    /**
     * 根据SIM卡运营商代码获取运营商类型
     */
    public static String getOperatorType(Context context) {
        // "4" is the default. It covers both an unknown code and a SIM that is not ready, because
        // getSimOperator then returns "".
        String operatorType = "4";
        String operator = getSimOperator(context);
        // Only exact string matches count, and several operator codes share type "1".
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            operatorType = "1";
        } else if (operator.equals("46001")) {
            operatorType = "2";
        } else if (operator.equals("46003")) {
            operatorType = "3";
        }
        return operatorType;
    }

    /**
     * 获取SIM卡运营商代码，SIM卡未就绪时返回空串
     */
    public static String getSimOperator(Context context) {
        // Reads the operator code only when the SIM is ready, and turns null into "". Callers can
        // therefore call equals on the result without a null check.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperator = telephonyManager.getSimOperator();
            if (simOperator == null) {
                simOperator = "";
            }
        } else {
            simOperator = "";
        }
        return simOperator;
    }

    /**
     * 将字符串的十六进制哈希值转换成十进制字符串
     */
    public static String hashToDecimal(String value) {
        // Builds the decimal value of the hex digest by adding each digit times 16 to the power of
        // its position. For example "1f" gives 1*16 + 15 = 31.
        BigInteger result = new BigInteger("0");
        String decimal;
        try {
            BigInteger base = new BigInteger("16");
            String hex = HashUtil.hash(value).toLowerCase();
            int length = hex.length();
            for (int i = 0; i < length; i++) {
                result = result.add(new BigInteger("" + hex.charAt(i), 16).multiply(base.pow(length - 1 - i)));
            }
            decimal = result.toString();
        } catch (Exception e) {
            decimal = result.toString();
        }
        return decimal;
    }

    /**
     * 获取设备号，获取不到时使用MAC地址
     */
    public static String getDeviceIdOrMac(Context context) {
        // getDeviceId can throw, for example without the phone-state permission. That is
        // swallowed, and the method falls back to the Wi-Fi MAC.
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(deviceId)) {
            WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (connectionInfo != null) {
                deviceId = connectionInfo.getMacAddress();
            }
            // The method never returns null. An empty string means neither source gave a value.
            if (deviceId == null) {
                deviceId = "";
            }
        }
        return deviceId;
    }

    public static String getHashedDeviceId(Context context) {
        // Gives the decimal form of the hash of the device id or MAC.
        return hashToDecimal(getDeviceIdOrMac(context));
    }

    /**
     * 获取本地保存的UUID，不存在时生成并保存
     */
    public static String getInstallUuid(Context context) {
        // Generated lazily once and stored in GameConfig, so the value stays the same across
        // launches until that config is cleared. A UUID without its four dashes is 32 hex
        // characters.
        String uuid = GameConfig.getInstance().getPlatformUuid(context);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            GameConfig.getInstance().setPlatformUuid(context, uuid);
        }
        return uuid;
    }

    /**
     * 获取安装包文件的包信息
     */
    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {
        // Null for an empty path. The package manager also returns null when the file cannot be
        // parsed as a package.
        if (TextUtils.isEmpty(archivePath)) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(archivePath, 0);
    }

    /**
     * 获取已安装应用的包信息
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Null for an empty name, an uninstalled package or any lookup error.
        PackageInfo info = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            try {
                info = pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }
        }
        return info;
    }

    public static String getDeviceId(Context context) {
        // Unlike getDeviceIdOrMac, this has no fallback and no catch, so a missing permission
        // makes the exception reach the caller.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * 把剩余秒数格式化为 -时:分:秒
     */
    public static String formatRemainingTime(long seconds) {
        String result;
        // Negative input gets a placeholder with dashes.
        if (seconds < 0) {
            result = "--:--:--";
        } else if (seconds >= 359999) {
            result = "";
        } else {
            // Each part is zero-padded to two digits. For example 3725 gives "-01:02:05".
            long hour = seconds / 3600;
            long minute = seconds % 3600 / 60;
            long second = seconds % 3600 % 60;
            result = new StringBuilder().append("-")
                    .append(hour < 10 ? "0" + hour : String.valueOf(hour))
                    .append(":")
                    .append(minute < 10 ? "0" + minute : String.valueOf(minute))
                    .append(":")
                    .append(second < 10 ? "0" + second : String.valueOf(second))
                    .toString();
        }
        return result;
    }

    /**
     * 获取应用名称
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            // Only NameNotFoundException is caught, giving null. Other failures, such as a null
            // context, reach the caller.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return applicationInfo == null ? null : packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * 扫描安装恢复本地游戏
     */
    public static void restoreLocalGames() {
        // Runs at most once after the flag is set. The flag is written only on the success path
        // below.
        if (GameConfig.getInstance().isHaveRestoreLocalGame()) {
            return;
        }
        // Scans the apps installed on the device and stops when there are none.
        ArrayList<AppInfo> appInfos = AppScanner
                .getInstalledApps(GameCenterController.getInstance().getContext());
        if (appInfos == null || appInfos.size() <= 0) {
            return;
        }
        LocalGameCheckRequest gameCheckRequest = new LocalGameCheckRequest();
        try {
            LocalGameCheckRequest.LocalGameCheckResult localGameCheckResult = gameCheckRequest
                    .checkLocalGames(appInfos);
            if (localGameCheckResult == null || !localGameCheckResult.getEnabled()) {
                return;
            }
            ArrayList<AppInfo> latestAppList = localGameCheckResult
                    .getAppList();
            if (latestAppList != null && latestAppList.size() > 0) {
                for (AppInfo appInfo : latestAppList) {
                    GameDownloadingInfo gameDownloadingInfo = DownloadHelper
                            .toDownloadInfo(appInfo);
                    String packageName = gameDownloadingInfo.getExt2();
                    // Entries without a package name cannot be matched to installs or database
                    // rows, so they are skipped.
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    // Restored records are stored as finished and flagged with isDelete 1.
                    gameDownloadingInfo.setState(DownloadState.FINISHED);
                    gameDownloadingInfo.setIsDelete(1);
                    gameDownloadingInfo.setFileSize(gameDownloadingInfo
                            .getFileSize()); // FileSize需要设置值
                    // ext3 holds the version code as text, or "" when it is not positive. ext4
                    // holds the version name, never null.
                    gameDownloadingInfo
                            .setExt3((appInfo.getVersionCode() > 0 ? appInfo.getVersionCode() : "")
                                    + "");
                    gameDownloadingInfo.setExt4(appInfo.getVersionName() == null ? "" : appInfo.getVersionName());
                    // The "-restore" suffix gives the record a file-name key separate from a real
                    // download's key.
                    gameDownloadingInfo.setFileName(gameDownloadingInfo
                            .getFileName() + "-restore");
                    // The lookup is by package name. An existing row is updated under the new
                    // suffixed file name, and a missing row is inserted.
                    if (DownloadOperator.getInstance()
                            .findByExt2(packageName) == null) {
                        DownloadOperator.getInstance().insert2(
                                gameDownloadingInfo);
                    } else {
                        DownloadOperator.getInstance().updateByKey(
                                gameDownloadingInfo.getFileName(),
                                gameDownloadingInfo);
                    }
                    // Also stored in the in-memory cache so that cache reads see the restored
                    // entry without reloading the database.
                    DownloadCache.insert(gameDownloadingInfo.getFileName(),
                            gameDownloadingInfo);
                }
            }
            // The flag is set and listeners are told only after every entry is written. An
            // exception before this point leaves the flag unset.
            GameConfig.getInstance().setHaveRestoreLocalGame(true);
            BroadcastHelper.sendBroadcast(new Intent(
                    "com.zaltatro.game.action_local_game_restore"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 调用方法，随机比率
     *
     * @param min 最小
     * @param max 最大
     * @return 数
     */
    public static float randomRate(int min, int max) {
        // Picks an integer in the inclusive range from min to max and divides it by 100. For
        // example 50 and 150 give 0.50 to 1.50. nextInt needs a positive bound, so max must be at
        // least min.
        int value = random.nextInt(max - min + 1) + min;
        return (float) value / 100;
    }

    /**
     * 游戏中心 对传参数进行加密
     *
     * @param timestamp 时间戳
     * @param paramData 参数
     * @return 加密之后的结果
     */
    public static String signParams(int gcClientVersion, long timestamp,
                                    String paramData) {
        Log.e("tag", String.valueOf(gcClientVersion)
                + String.valueOf(timestamp) + paramData);
        // The signature hashes version, timestamp, parameters and token joined with no separators.
        // The input order therefore changes the hash.
        return HashUtil.hash(String.valueOf(gcClientVersion)
                + String.valueOf(timestamp) + paramData + getSecretToken());
    }

    /**
     * 异或
     */
    public static void xorBytes(byte[] input) {
        // XORs the array in place with a repeating key: byte i uses key index i % keyLength. XOR
        // undoes itself, so a second call restores the input. Null or empty input is left alone.
        int i = 0;
        if (input == null || input.length <= 0)
            return;
        int inputLength = input.length;
        byte[] key = HashUtil.decode("");
        int keyLength = key.length;
        while (i < inputLength) {
            input[i] = (byte) (input[i] ^ key[i % keyLength]);
            i++;
        }
    }

    /**
     * 格式化时间戳
     */
    public static String formatDate(long timestamp) {
        long timeSec = timestamp;
        // Fewer than 13 digits is treated as seconds and multiplied by 1000. A 10-digit value is
        // scaled, and a 13-digit value is used as milliseconds.
        if (String.valueOf(timeSec).length() < 13) {
            timeSec = timestamp * 1000;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(new Date(timeSec));
    }

    /**
     * 格式化时间戳为时间
     */
    public static String formatDateTime(long timestamp) {
        // The timestamp is in milliseconds and is shown in the device's default time zone. A new
        // SimpleDateFormat is made on each call because instances are not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * 是否同一天
     */
    public static boolean isSameDay(long timestamp1, long timetamp2) {
        // Compares calendar days in the device's default time zone. Two times a minute apart
        // across local midnight count as different days.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = dateFormat.format(new Date(timestamp1));
        String date2 = dateFormat.format(new Date(timetamp2));
        return TextUtils.equals(date1, date2);
    }

    public static String getSecretKey() {
        // The decoded bytes are XORed in place and turned into a String with the platform default
        // charset.
        byte[] bytes = HashUtil.decode("");
        xorBytes(bytes);
        return new String(bytes);
    }

    public static String getSecretToken() {
        // Built the same way as getSecretKey. signParams appends this value to its signed text.
        byte[] bytes = HashUtil.decode("");
        xorBytes(bytes);
        return new String(bytes);
    }

    /**
     * 判断账号是否为空
     */
    public static boolean isAccountEmpty() {
        // Calls equals on both returned values, so both must be non-null.
        return DeviceUtil.getConfigValue(GameCenterController.getInstance()
                .getContext(), "").equals("")
                && !GameUrlProvider.getHost().equals("");
    }

    /**
     * 根据屏幕宽度获取等级
     *
     * @return 1: 宽度不超过480 2: 480~720 3: 超过720
     */
    public static int getScreenDensityLevel() {
        int densityDpi = 1;
        // The level comes from screen width in pixels, not from density. For example 720 gives 2
        // and 1080 gives 3.
        densityDpi = GameCenterController.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
        if (densityDpi <= 480) {
            densityDpi = 1;
        } else if (densityDpi > 480 && densityDpi <= 720) {
            densityDpi = 2;
        } else if (densityDpi > 720) {
            densityDpi = 3;
        }
        return densityDpi;
    }

    /**
     * Checks if bitmap valid.
     *
     * @param bitmap the bitmap
     * @return the result, true if bitmap valid otherwise false
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        int byteCount;
        // From API 19 on, the allocated byte count is used. Older systems use row bytes times
        // height.
        if (Build.VERSION.SDK_INT > 18)
            byteCount = bitmap.getAllocationByteCount();
        else {
            byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        }
        boolean notRecycled = !bitmap.isRecycled();
        // Needs more than one byte and a bitmap that has not been recycled.
        boolean bytesValid = byteCount > 1 ? true : false;

        return notRecycled && bytesValid && true;
    }

    /**
     * 加密字符串
     */
    public static String encryptString(String content) {
        KeyCipher cipher = new KeyCipher();

        // A key-loading failure is only printed. Encryption still runs, and its result depends on
        // what KeyCipher does without a loaded key.
        try {
            cipher.loadKey(new String(HashUtil
                    .decode("")));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String encryptString = "";
        try {
            // The content bytes, in the platform default charset, are copied into a zero-padded
            // 128-byte block. Longer content makes arraycopy throw, which is caught below, and ""
            // is returned.
            byte[] authBytes = new byte[128];
            System.arraycopy(content.getBytes(), 0, authBytes, 0,
                    content.getBytes().length);
            String sign = HexUtil.toHexString(
                    cipher.encrypt(cipher.getKey(), authBytes)).replace(" ", "");
            encryptString = sign.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptString;
    }

    /**
     * 格式化时间戳
     */
    public static String formatTimestamp(long timestamp) {
        String formatDate = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("");
            // Input is in seconds and is multiplied by 1000. On a formatting error the result is
            // null, not "".
            formatDate = dateFormat.format(new Date(timestamp * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatDate;
    }

    public static boolean isNotEmpty(List<?> list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断Activity是否还存在
     */
    public static boolean isActivityAlive(Context context) {
        Activity activity = null;
        // A context that is not an Activity, such as the application context, counts as not alive.
        // Only isFinishing is checked.
        if (context != null && (context instanceof Activity)) {
            activity = (Activity) context;
            if (activity != null && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示标签图片
     */
    public static void setTagImage(ImageView imageView, AppInfo info) {
        if (imageView == null || info == null) {
            return;
        }
        int drawableId = -1;
        // Tag codes 1 to 8 each select one badge drawable. Any other code leaves -1.
        switch (info.getTag()) {
            case 1: { // NEW
                drawableId = R.drawable.game_bg_tag_new_game;
            }
            break;
            case 2: { // HOT
                drawableId = R.drawable.game_bg_tag_hot_game;
            }
            break;
            case 3: { // 新服
                drawableId = R.drawable.game_bg_tag_new_server;
            }
            break;
            case 4: { // 礼包
                drawableId = R.drawable.game_bg_tag_gift;
            }
            break;
            case 5: { // 首发
                drawableId = R.drawable.game_bg_tag_first_start;
            }
            break;
            case 6: { // 独家
                drawableId = R.drawable.game_bg_tag_exclusive;
            }
            break;
            case 7: { // BT
                drawableId = R.drawable.game_bg_tag_bt;
            }
            break;
            case 8: { // CRACK
                drawableId = R.drawable.game_bg_tag_crack;
            }
            break;
            default: {
                drawableId = -1;
                break;
            }
        }
        if (drawableId != -1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(drawableId);
        } else {
            // Unknown tags use GONE, not INVISIBLE, so the badge takes no layout space.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 构建Emoji图片
     */
    public static Spannable buildEmojiSpannable(Context context,
                                                HashMap<String, Integer> emojiMap, String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // An empty map returns the text unchanged. A null map throws here.
        if (emojiMap.size() > 0) {
            loop:
            for (int i = 0; i < spannable.length(); i++) {
                String key = spannable.charAt(i) + "";
                // 如果是属于表情的首字符
                if (key.equals(":")) {
                    // The first matching key in HashMap iteration order wins. When one key is a
                    // prefix of another, for example ":img1" and ":img10", which one matches is
                    // not defined.
                    for (Map.Entry<String, Integer> entry : emojiMap
                            .entrySet()) {
                        String emojiName = entry.getKey(); // 表情名字
                        int keywordLength = emojiName.length(); // 作为关键字的表情长度
                        // Checks that the key fits in the remaining text before taking the
                        // substring.
                        if (i + keywordLength <= spannable.length()) {
                            String keyword = spannable
                                    .subSequence(i, i + keywordLength)
                                    .toString();
                            if (keyword.equals(emojiName)) {
                                Drawable d = context.getResources().getDrawable(entry.getValue());
                                // The scale factor 10.0/10.0 is 1, so the image keeps its
                                // intrinsic size.
                                d.setBounds(
                                        0,
                                        0,
                                        (int) (d.getIntrinsicWidth() * (10.0 / 10.0)),
                                        (int) (d.getIntrinsicHeight() * (10.0 / 10.0)));
                                // mutate comes before the color filter so the tint does not spread
                                // to other drawables that share the same resource state.
                                d.mutate();
                                d.setColorFilter(SkinManager.getInstance().getColorFilter(
                                        SkinManager.getInstance().getColor(SkinColors.PRIMARY)));
                                ImageSpan imageSpan = new ImageSpan(d,
                                        ImageSpan.ALIGN_BASELINE);
                                spannable.setSpan(imageSpan, i, i
                                        + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Moves i to the last matched character. The outer loop's
                                // increment then resumes just after the placeholder, so its text
                                // is never matched again.
                                i = i + keywordLength - 1;
                                continue loop;
                            }
                        }
                    }
                }
            }
        }
        return spannable;
    }

    /**
     * 构建宝箱的Spannable
     */
    public static Spannable buildInboxSpannable(Context context, CharSequence text) {
        HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
        emojiMap.put(":img1", R.drawable.game_img_kg_menu);
        emojiMap.put(":img2", R.drawable.game_icon_box_message);
        // Images appear only where the caller's text holds ":img1" or ":img2". The appended
        // sentence contains no placeholder.
        String content = text + "“宝箱→我的消息”通知您";
        Spannable spannable = buildEmojiSpannable(context, emojiMap, content);
        return spannable;
    }

    /**
     * 解析参数
     */
    public static HashMap<String, String> parseQueryParams(String link) {
        HashMap<String, String> param = null;
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        if (link.contains("http") && link.contains("?")) {
            int index = link.indexOf("?");
            String query = link.substring(index + 1, link.length());
            param = new HashMap<>();
            if (query.contains("&")) {
                ArrayList<String> list = new ArrayList<String>();
                splitByAmpersand(query, list);
                if (list.size() > 0) {
                    for (String q : list) {
                        splitKeyValue(q, param);
                    }
                }
            } else {
                splitKeyValue(query, param);
            }
            // An empty map is turned into null, so callers get null both for no query and for a
            // query with no key=value pair.
            if (param.size() > 0) {
                return param;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 根据&符号切割
     */
    private static void splitByAmpersand(String string, ArrayList<String> list) {
        // Recurses once per '&'. For example "a=1&&b=2" gives "a=1", "" and "b=2". A trailing '&'
        // adds an empty item, which splitKeyValue ignores.
        if (string.contains("&")) {
            int index = string.indexOf("&");
            list.add(string.substring(0, index));
            splitByAmpersand(string.substring(index + 1, string.length()),
                    list);
        } else {
            list.add(string);
        }
    }

    /**
     * 根据=符号切割
     */
    private static void splitKeyValue(String string, HashMap<String, String> param) {
        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". "=x" gives key "".
        // Items without '=' are dropped.
        if (string.contains("=")) {
            int index = string.indexOf("=");
            String key = string.substring(0, index);
            String value = string.substring(index + 1, string.length());
            param.put(key, value);
        }
    }

    public static boolean isSameRef(Object obj1, Object obj2) {
        // Compares references, not equals.
        return obj1 == obj2;
    }

    /**
     * 搞定所有所有Url连接上的通用参数
     */
    public static String appendCommonParams(String url) {
        StringBuilder builder = new StringBuilder(url);
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> params = new HashMap<String, String>();
            // 添加版本号
            params.put("gcClientVersion", String.valueOf(430));
            // Both values are fixed: client version 430 and platform 1. HashMap order decides the
            // order in which they are appended.
            params.put("platform", String.valueOf(1));
            // 拼接参数
            builder.append(url.contains("?") ? "" : "?");
            for (String key : params.keySet()) {
                builder.append(builder.toString().endsWith("?") ? "" : "&");
                // contains tests the whole URL text. A key whose name appears anywhere, even
                // inside another parameter or the path, is not added again.
                builder.append(builder.toString().contains(key) ? "" : key
                        + "=" + params.get(key));
            }
        }
        return builder.toString();
    }

    /**
     * 构建游戏的url
     *
     * @param gameId 游戏Id
     */
    public static String buildGameUrl(String gameId, int isnav, int screen_mode) {
        // The game id is used twice, as gameid and as the stat app id. Position 104 and page type
        // 1 are fixed. Arguments are appended without URL encoding.
        String url = GameUrlProvider.getBaseUrl() + "?r=Play/index";
        url += "&gameid=" + gameId;
        url += "&" + GameWebFragment.statPositionIdKey + "=104";
        url += "&" + GameWebFragment.statAppIdKey + "=" + gameId;
        url += "&" + GameWebFragment.kgPageTypeKey + "=" + 1;
        url += "&isnav=" + isnav;
        url += "&screen_mode=" + screen_mode;
        return url;
    }

    public static String appendNavParam(String url) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            // Every occurrence of the position key, with or without an "=value" running up to '&'
            // or '#', becomes "=104". For example "<key>=7&a=1" becomes "<key>=104&a=1". A URL
            // without the key is unchanged. Empty or null input gives "".
            builder.append(url.replaceAll(GameWebFragment.statPositionIdKey + "(=[^&#]*)?", GameWebFragment.statPositionIdKey + "=104"));
        }
        return builder.toString();
    }

    /**
     * 拿到导航的标识位
     */
    public static int getNavFlag(HashMap<String, String> queryParams) {
        try {
            if (queryParams != null && queryParams.containsKey("isnav")) {
                // A missing key or a non-numeric value falls back to 1.
                return Integer.parseInt(queryParams.get("isnav"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 拿到屏幕标识位
     */
    public static int getScreenMode(HashMap<String, String> queryParams) {
        try {
            if (queryParams != null && queryParams.containsKey("screen_mode")) {
                // A missing key or a non-numeric value falls back to 0.
                return Integer.parseInt(queryParams.get("screen_mode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 下载结果回调
     */
    public interface ResultCallback {
        /**
         * Called with true when downloads were started and false when the user cancels the
         * mobile-data dialog. It is not called when there is no network or the network type is
         * unknown.
         */
        public void onResult(boolean result);
    }

    /**
     * 是否允许使用流量
     */
    public static void downloadAppsWithConfirm(final Context context, final ArrayList<AppInfo> appInfos,
                                               final ResultCallback callback) {
        // Consent from UnicomUtil or from an earlier dialog choice starts downloads at once, even
        // before the network check.
        if (UnicomUtil.isUnicomSubscriber() || UnicomUtil.isUnicomFreeFlow()
                || mobileDataAllowed) {
            for (AppInfo app : appInfos) {
                DownloadHelper.startDownloadApp(app);
            }
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        if (Environment.isNetworkAvailable()) {
            String networkType = com.zaltatro.common.utils.NetworkUtils.getNetworkType(context);
            // An "unknown" type gets a toast and no callback.
            if ("unknown".equalsIgnoreCase(networkType)) {
                ToastUtil.postToast("无法连接网络，请检查您的网络设置");
            } else if (!"wifi".equalsIgnoreCase(networkType)) {
                // A non-Wi-Fi network asks the user first. Continue also stores consent for later
                // calls.
                MobileDataDialog dialog = new MobileDataDialog(
                        context);
                dialog.show();
                dialog.setListener(new MobileDataDialog.DownloadChoiceListener() {
                    @Override
                    public void onContinue() {
                        mobileDataAllowed = true;
                        for (AppInfo app : appInfos) {
                            DownloadHelper.startDownloadApp(app);
                        }
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
            } else {
                // On Wi-Fi, downloads start without asking.
                for (AppInfo app : appInfos) {
                    DownloadHelper.startDownloadApp(app);
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        } else {
            // With no network the tip is shown and the callback is not called.
            ActivityHelper.showNoNetworkTip(context);
        }
    }

    /**
     * 是否允许使用流量下载单个应用
     */
    public static void downloadApp(final Context context, final AppInfo app,
                                   final ResultCallback callback) {
        // A null context or app returns silently and the callback is never called.
        if (context == null || app == null) {
            return;
        }
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        appList.add(app);
        downloadAppsWithConfirm(context, appList, callback);
    }

    /**
     * 判断网络是否连接并提示
     */
    public static boolean checkNetworkAndToast() {
        if (!Environment.isNetworkAvailable()) {
            long currentTime = System.currentTimeMillis();
            // The tip is posted at most once every 5 seconds. The method returns false whenever
            // there is no network, whether or not the tip was posted.
            if (currentTime - lastToastTime > 5 * 1000) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = ActivityTracker.getInstance().getCurrentActivity();
                mainHandler.sendMessage(msg);
                lastToastTime = currentTime;
            }
            return false;
        }
        return true;
    }

    /**
     * 将所有下载信息备份到本地
     */
    public static void backupDownloads() {
        ArrayList<GameDownloadingInfo> cacheFiles = DownloadCache.getAll();
        // With an empty cache nothing is written, and any earlier backup file is left as it was.
        if (cacheFiles == null || cacheFiles.size() <= 0) {
            return;
        }
        String backupFile = GamePaths.downloadBackupFile;
        FileUtils.createFile(backupFile, true);
        Context context = GameCenterController.getInstance().getContext();
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < cacheFiles.size(); i++) {
            GameDownloadingInfo info = cacheFiles.get(i);
            if (info != null) {
                String fileName = info.getFileName();
                String savePath = info.getPath();
                String packageName = info.getExt2();
                // Entries without a file name are skipped because restoreDownloads looks rows up
                // by that name.
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                // Keeps entries whose downloaded file still exists or whose package is installed.
                // Each kept entry becomes one serialized line.
                if (FileUtils.fileExists(savePath) || isAppInstalled(context, packageName)) {
                    contents.add(info.serialize());
                }
            }
        }
        FileUtils.writeLines(backupFile, contents);
    }

    /**
     * 从本地备份恢复所有下载信息
     */
    public static synchronized void restoreDownloads() {
        // synchronized stops two threads from restoring at once and inserting rows twice.
        if (GameConfig.getInstance().isHaveRestoreDownloadTable()) {
            return;
        }
        String backupFile = GamePaths.downloadBackupFile;
        List<String> contents = null;
        try {
            contents = FileUtils.readLines(backupFile);
        } catch (Exception e) {
            contents = null;
        }
        if (contents != null && contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                String content = contents.get(i);
                GameDownloadingInfo info = GameDownloadingInfo.parse(content);
                if (info != null) {
                    String fileName = info.getFileName();
                    // Rows already in the database with the same file name are kept and not
                    // overwritten. Only the database is written here, not DownloadCache.
                    if (DownloadOperator.getInstance().findByKey(fileName) == null) {
                        DownloadOperator.getInstance().insert2(info);
                    }
                }
            }
            // 删除
            FileUtils.deleteFile(backupFile);
        }
        GameConfig.getInstance().setHaveRestoreDownloadTable(true);
    }

    /**
     * 按开始时间倒序排列下载列表
     */
    public static void sortDownloads(List<GameDownloadingInfo> list) {
        if (list != null && list.size() > 0) {
            // Sorts newest first by beginTime. For example begin times 5 and 9 compare as 1, so
            // the entry with 5 goes after the one with 9. Collections.sort is stable, so entries
            // with equal times keep their order.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByBeginTime((GameDownloadingInfo) lhs,
                            (GameDownloadingInfo) rhs);
                }

                public int compareByBeginTime(GameDownloadingInfo lhs,
                                              GameDownloadingInfo rhs) {
                    if (lhs.getBeginTime() < rhs.getBeginTime()) {
                        return 1;
                    }
                    if (lhs.getBeginTime() == rhs.getBeginTime()) {
                        return 0;
                    }
                    return -1;
                }
            });
        }
    }

    /**
     * 打开流量管家
     */
    public static void openMonthlyTraffic(Context context) {
        Class<?> clazz = null;
        try {
            // Found by reflection, so this module does not need the class at compile time. If the
            // class or method is absent, the exception is printed and nothing opens. The method is
            // static, so it is invoked with a null receiver.
            clazz = Class.forName("com.zaltatro.android.app.NavigationMoreUtils");
            clazz.getMethod("startMonthlyTrafficActivity", Class.forName("android.content.Context")).invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
