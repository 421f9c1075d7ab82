package cn.quavero.cubinote.friend;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Sort key of a name for the friend list: the name upper-cased, with each Chinese character
 * replaced by its pinyin (the platform's ICU Han-Latin transliteration, Android 10 and later;
 * before that Chinese characters stay as they are).
 */
public class PinyinUtils {

    private static Transliterator hanToLatin;

    public static String getPingYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                key.append(hanToLatin().transliterate(String.valueOf(c)));
            } else {
                key.append(c);
            }
        }
        return key.toString().toUpperCase();
    }

    private static synchronized Transliterator hanToLatin() {
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return hanToLatin;
    }
}
