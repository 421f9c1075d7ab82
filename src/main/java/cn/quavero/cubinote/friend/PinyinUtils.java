/*
 * A single static method turns a name into a key of Latin letters, so that Chinese and Latin names
 * can sort together in one order; a null name gives an empty key rather than an exception.
 */
package cn.quavero.cubinote.friend;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort key of a name for the friend list: the name upper-cased, with each Chinese character
 * replaced by its pinyin (pinyin4j, first reading, no tone).
 */
public class PinyinUtils {

    public static String getPingYin(String name) {
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // readings stays null when the exception is thrown or when pinyin4j has no reading for
            // the character; both cases fall through to the upper-cased character.
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // Example: "李a" gives "LI" and then "A", so "LIA". A character with several readings
            // always takes readings[0], whatever its sense in the name.
            key.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
        }
        return key.toString();
    }
}
