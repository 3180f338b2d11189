/*
 * Maps a name to an uppercase initial letter for sorting, by transliterating its first character
 * to ASCII Latin.
 */
package com.zaltatro.game.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 应用名的拼音首字母，用于排序
 */
public class PinyinHelper {

    private static Transliterator transliterator;

    /**
     * 首字的拼音首字母(大写)，不是字母时为'#'
     */
    public static char getInitial(String name) {
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        // Takes the whole first code point so a surrogate pair is not split. The transliterator is
        // created once, lazily, and used under a class lock.
        String first = name.substring(0, Character.charCount(name.codePointAt(0)));
        try {
            synchronized (PinyinHelper.class) {
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                first = transliterator.transliterate(first);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Anything that does not end up as A to Z becomes '#', including digits and text left
        // non-Latin by a failed transliteration. For example, "apple" gives 'A' and "3D" gives
        // '#'.
        char c = first.length() > 0 ? Character.toUpperCase(first.charAt(0)) : '#';
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
