/*
 * Creates home-screen shortcuts by broadcasting the launcher's INSTALL_SHORTCUT intent, and
 * decides when to offer one. Every shortcut points at the same entry activity and carries a JSON
 * jumpData extra whose game_type tells that activity what to open. showShortcutDialog checks the
 * device and a visit counter stored in GameConfig, builds a message with an inline image, and on
 * confirmation sends a statistics event and calls addShortcut. The stored counter is what stops
 * the prompt from repeating.
 */
package com.zaltatro.game.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutHelper {

    /**
     * 添加快捷方式
     * 
     * @return true if shortcut added successfully
     */
    public static boolean addShortcut(Context ctx) {
        // True means only that the broadcast was sent without an exception; the launcher's own
        // outcome is not observed. The "duplicate" extra set to false asks the launcher not to add
        // a second copy.
        boolean result = false;
        try {
            Bitmap icon = null;
            // If the resource does not decode, icon stays null and the intent is still sent with a
            // null icon extra.
            Bitmap origIcon = BitmapUtils.decodeResource(ctx, ctx.getResources(), R.drawable.game_kg_gamecenter_shortcut);
            if (origIcon != null) {
                // Icons are scaled to 128 by 128 before they are put into the intent.
                icon = BitmapUtils.scale(origIcon, 128, 128);
            }
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String title = ctx.getString(R.string.game_shortcut_name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            // 是否允许重复创建
            shortcut.putExtra("duplicate", false);
            // 快捷方式的动作
            Intent shortcutIntent = new Intent();
            // The target activity is named by a class-name string in this app's package, so
            // renaming that class breaks the shortcuts without any compile error.
            ComponentName dispatcher = new ComponentName(ctx.getPackageName(),
                    "com.zaltatro.android.app.splash.GCShortcutEntryActivity");
            shortcutIntent.setComponent(dispatcher);
            try {
                JSONObject jumpJson = new JSONObject();
                // This generic shortcut sends game_type 2, while addGameShortcut sends 9 or 10.
                jumpJson.put("game_type", 2);
                shortcutIntent.putExtra("jumpData", jumpJson.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            BroadcastHelper.sendBroadcast(shortcut);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * 添加游戏快捷方式
     */
    public static boolean addGameShortcut(Context ctx, String gameName, Bitmap iconBmp, String gameUrl, int gameType) {
        // Unlike addShortcut, a null iconBmp is passed through as a null icon.
        boolean result = false;
        try {
            Bitmap icon = null;
            if (iconBmp != null) {
                icon = BitmapUtils.scale(iconBmp, 128, 128);
            }
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, gameName);
            // 是否允许重复创建
            shortcut.putExtra("duplicate", false);
            // 快捷方式的图标
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            // 快捷方式的动作
            Intent shortcutIntent = new Intent();
            ComponentName dispatcher = new ComponentName(ctx.getPackageName(),
                    "com.zaltatro.android.app.splash.GCShortcutEntryActivity");
            shortcutIntent.setComponent(dispatcher);
            try {
                JSONObject jumpJson = new JSONObject();
                // gameType 1 maps to 9 and every other value to 10; for example, gameType 0 sends
                // game_type 10.
                int actualGameType = gameType == 1 ? 9 : 10;
                jumpJson.put("game_type", actualGameType);
                jumpJson.put("game_title", gameName);
                jumpJson.put("game_url", gameUrl);
                shortcutIntent.putExtra("jumpData", jumpJson.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            BroadcastHelper.sendBroadcast(shortcut);
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The brand checks use case-sensitive contains, so a brand name reported with different
     * capitalisation counts as supported. One brand is excluded only when the model contains a
     * specific code.
     */
    public static boolean isShortcutSupported() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // 过滤不支持添加快捷方式的机型
        if (brand.contains("vivo") ||brand.contains("smartisan") || (brand.contains("Meizu") && model.contains("M351"))) {
            return false;
        }
        return true;
    }
    
    /**
     * Each qualifying call advances the stored counter. At 0 nothing is shown and 1 is stored; at
     * 1 the dialog is shown and 2 is stored; at 2 or more the method returns at once. So the
     * dialog appears at most once, on the second qualifying call.
     */
    public static void showShortcutDialog(final Activity activity) {
        // Unsupported devices and finishing activities return before the counter is read, so they
        // never use up a prompt.
        if (activity == null || activity.isFinishing() 
                || !isShortcutSupported()) {
            // 不支持
            return;
        }
        int times = GameConfig.getInstance().getTimesOfEnterMyTab();
        if (times >= 2) {
            // 最多提醒两次
            return;
        }
        if (times == 1) {
            // 第二次，给出文字提醒
            final PopDialog dialog = new PopDialog(activity);
            // buildSpannableWithImages replaces the :img0 token in this text with an image span,
            // using the drawable mapped to that key in imageMap.
            String dialogTip = "添加 :img0 “星河乐园”快捷方式，\n找游戏更方便！";
            HashMap<String, Integer> imageMap = new HashMap<String, Integer>();
            imageMap.put(":img0", R.drawable.game_img_handle);
            Spannable tip = buildSpannableWithImages(activity, imageMap, dialogTip);
            dialog.setMessage(tip);
            dialog.setButtonMode(2);
            dialog.setPositiveHint("好");
            dialog.setNegativeHint("下次再说");
            dialog.setTitleVisible(false);
            dialog.setDialogListener(new DialogListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onPositiveClick() {
                    // The statistics event is sent before the shortcut is created, whether or not
                    // addShortcut then succeeds.
                    sendShortcutStat();
                    if (addShortcut(activity)) {
                        ToastUtil.showGcShortcut(activity);
                    } else {
                        showToast(activity, "创建快捷方式失败");
                    }
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }

                @Override
                public void onNegativeClick() {
                    // 用户手动关闭
                    ToastUtil.showGcShortcutNotCreated(activity);
                }
            });
            dialog.show();
        }
        // 增加提醒次数
        GameConfig.getInstance().setTimesOfEnterMyTab(times + 1);
    }

    /**
     * Posts the toast through runOnUiThread so that it can be called from any thread that holds
     * the activity. A null activity shows nothing.
     */
    private static void showToast(Activity activity, final String message) {
        if (activity != null) {
            final Activity targpage = activity;
            activity.runOnUiThread(new Runnable() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void run() {
                    ToastUtil.showToast(targpage, message);
                }
            });
        }
    }

    /**
     * Scans for each ':' and tries every tag in the map at that position. The first tag whose full
     * text matches is covered by an ImageSpan of its drawable, and scanning resumes after the tag.
     * Tags that would run past the end are skipped, and with a null context the match is left
     * unstyled.
     */
    private static Spannable buildSpannableWithImages(Context context, HashMap<String, Integer> images, String sourceString) {
        SpannableStringBuilder builder = new SpannableStringBuilder(sourceString);
        if (images.size() > 0) {
            int i = 0;
            for (; i < builder.length(); ++i) {
                if (Character.toString(builder.charAt(i)).equals(":")) {
                    // HashMap iteration order is unspecified, so if two tags match at the same
                    // position, either may be applied.
                    Iterator<Map.Entry<String, Integer>> it = images.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> imageTag = it.next();
                        int length = imageTag.getKey().length();
                        if (i+length>builder.length()) {
                            continue;
                        }
                        String temp = builder.subSequence(i, i + length).toString();
                        if (temp.equals(imageTag.getKey())) {
                            if (context != null) {
                                Drawable drawable = context.getResources().getDrawable(imageTag.getValue());
                                // The factor 10 / 10D is 1.0, so the bounds equal the drawable's
                                // intrinsic width and height.
                                drawable.setBounds(0, 0, (int) (10 / 10D * drawable.getIntrinsicWidth()),
                                        (int) (10 / 10D * drawable.getIntrinsicHeight()));
                                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                builder.setSpan(span, i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Example: ":img0" found at i = 3 has length 5, so the span covers
                                // 3 to 8 and i becomes 7. The loop then increments i to 8, the
                                // first index after the tag.
                                i = i + length - 1;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return builder;
    }
    
    /**
     * Sends a fixed statistics event; it is called only from the dialog's positive click.
     */
    private static void sendShortcutStat() {
        GcStatisManager.sendStatistics(44,
                0, 32,
                "0", "0", "0", "0", 0);
    }
}
