/*
 * Static helpers for text checks, byte-limited input and estimating how many 30-pixel text lines
 * fit on a scrip of fixed height. The layout methods share the height constants.
 * getCurrentScripHeight adds up the header, tips, cell, signature and footer heights.
 * defaultLineCount subtracts that sum from totalScripHeight, and textLineHeight turns text into a
 * height by counting wrapped lines. setLimitedText trims an EditText to a GB2312 byte budget using
 * subBytes, gbToString and the character-class checks.
 */
package cn.quavero.cubinote.quickprint.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.data.EditingScrip;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final int nameMaxLen = 16; // 最大长度
    public static final int deviceNameMaxLen = 16; // 最大长度
    public static final int emailLength = 32 * 10; // 最大长度
    public static final int signnatureMaxLen = 32; // 最大长度
    /**
     * Public and non-final, so callers can change the height budget that defaultLineCount divides.
     */
    public static int totalScripHeight = 110; //书帖总高度

    /**
     * Divisor for every line-count computation here and multiplier in textLineHeight, so changing
     * it rescales all the line counts.
     */
    private static int textLineHeight = 30; //一行的高度
    public static int qrCodeHeight = 270 + 1; //下方二维码高度

    private static int importantHeight = 45 + 10; //重要的高度
    private static int endLogoHeight = 106; //带logo底部的高度
    private static int endNoLogoHeight; //去掉logo底部的高度

    private static int sendMineTopHeight = 90 + 16; //自己发出的带日期和名字高度
    private static int sendMineTopNoTimeHeight = 50 + 18; //自己发出的不带日期和名字高度
    private static int sendFriendTopHeight = 158 + 16; //别人发过来的带日期和名字高度
    private static int sendFriendTopNoTimeHeight = 120 + 16; //别人发过来的不带日期和名字高度

    private static int signHeight = 30; //签名高度

    public static int cubinoteHomeTotalSign = 32; //整个行数标识符
    public static int cubinoteHProTotalSign = 48; //整个行数标识符
    /**
     * Width of one line in units where ASCII letters, digits and spaces take 1 and Chinese
     * characters take 2.
     */
    private static int lineTextCount = 36; //一行字符的个数


    /**
     * True for null or the empty string only; whitespace-only text is not treated as empty here,
     * unlike strIsNull.
     */
    public static boolean isNullOrEmpty(String str) {
        if (null == str || str.equals("") || str == null) {
            return true;
        }
        return false;
    }

    /**
     * Whitespace-only input counts as empty; realStr must not be null, or trim throws
     * NullPointerException.
     */
    public static boolean strIsNull(String realStr) {
        return realStr.trim().isEmpty();
    }

    public static String checkTimeStr(String str) {
        // Every uppercase T is replaced with a space, not only one used as a date-time separator.
        String result = str.replace("T", " ");
        return result;
    }

    public static String clearSomeStr(String str, String target) {
        return str.replace(target, "");
    }

    public static boolean isContainChinese(String str) {
        // Matches one character in U+4E00 to U+9FA5, and find means a single such character
        // anywhere is enough.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static boolean isContainLetters(String matcher) {
        // Only ASCII letters are checked, so accented or other non-ASCII letters give false.
        for (char c = 'A'; c <= 'Z'; c++) {
            if (matcher.contains(String.valueOf(c)))
                return true;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            if (matcher.contains(String.valueOf(c)))
                return true;
        }
        return false;
    }

    public static boolean isNumber(String str) {
        // The star lets the empty string match, so isNumber("") is true; signs and decimal points
        // make it false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 取byte[]的sub
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // System.arraycopy throws IndexOutOfBoundsException when begin + count exceeds src.length
        // or either value is negative.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * GB2312转换为gb字符串
     */
    public static String gbToString(byte[] b) {
        String rst = null;
        try {
            // Yields null only if the platform lacks the gb2312 charset.
            rst = new String(b, "gb2312");
        } catch (UnsupportedEncodingException e) {
            rst = null;
        }
        return rst;
    }

    public static void setLimitedText(EditText rText, int length) {
        if (null != rText) {
            Editable editable = rText.getText();

            try {
                // The limit counts GB2312 bytes, where a Chinese character takes two and ASCII
                // one, so a length of 16 allows 16 letters or 8 Chinese characters.
                if (rText.getText().toString().getBytes("gb2312").length > length) {
                    // Captured before setText, which resets the cursor, so the old position can be
                    // restored afterwards.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    byte[] newByte = StringUtils.subBytes(editable
                            .toString().getBytes("gb2312"), 0, length);
                    String ret = StringUtils.gbToString(newByte);
                    String last = String.valueOf(ret.charAt(ret.length() - 1));
                    boolean isZh1 = isContainChinese(last);
                    boolean isZh2 = isContainLetters(last);
                    boolean isZh3 = isNumber(last);
                    // Cutting at a byte count can split a two-byte character, leaving a trailing
                    // piece that decodes to something other than a Chinese character, ASCII letter
                    // or digit; in that case the last character is removed. Any other last
                    // character, punctuation included, is removed as well.
                    if (isZh1 || isZh2 || isZh3) {
                        rText.setText(ret);
                    } else {
                        rText.setText(ret.substring(0, ret.length() - 1));
                    }
                    // setText installs new content, so the Editable is fetched again before the
                    // cursor is clamped to its length.
                    editable = rText.getText();
                    // 新字符串的长度大于原有长度
                    selEndIndex = selEndIndex >= editable.length() ? editable
                            .length() : selEndIndex;
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    //去除掉那些不必要的标题 判断还剩多少空余的高度
    private static int getCurrentScripHeight(boolean hasImportantTips,
                                             Context rContext, int cellHeight, boolean isShowName,
                                             boolean isShowLog) {
        int height = 0;
        String currentUser = GlobalInfo.getInstance(rContext).getCurrentUser()
                .getUserIdByString();
        String toUser = EditingScrip.getInstance(rContext).getToUser()
                .getUserIdByString();
        // When the scrip's recipient is the current user, the own-header heights are used;
        // otherwise the friend heights.
        if (currentUser.equals(toUser)) {
            /** 自己顶部的高度 + 名字高度*/
            height = isShowName ? sendMineTopHeight : sendMineTopNoTimeHeight;
        } else {
            /** 别人顶部的高度 + 名字高度*/
            height = isShowName ? sendFriendTopHeight : sendFriendTopNoTimeHeight;
        }

        /** 重要的高度*/
        if (hasImportantTips) {
            height = height + importantHeight;
        }

        /** 预留的高度*/
        if (cellHeight != 0) {
            height += cellHeight;
        }

        if (GlobalInfo.getInstance().getCurrentUser().hasScripSignature()) {
            height = height + signHeight;
        }

        /** 下方的高度*/
        height += isShowLog ? endLogoHeight : endNoLogoHeight;
        LogUtils.Printjay("currentHeight--" + height);
        // Example: own scrip with the name shown, important tips, no cell, no signature and the
        // logo footer gives 106 + 55 + 106 = 267.
        return height;
    }

    /**
     * 默认剩下空白行数
     */
    public static int defaultLineCount(boolean isImportant, Context context, int cellHeight, boolean isShowName, boolean isShowLog) {
        int lineCount = 0;
        int currentHeight = getCurrentScripHeight(isImportant, context, cellHeight, isShowName, isShowLog); //获取当前的总高度
        // With the default totalScripHeight of 110, a height of 50 leaves (110 - 50) / 30 = 2
        // lines; heights of 110 or more give 0, and integer division drops any remainder.
        if (currentHeight < totalScripHeight) {//如果当前总高度小于画布大小 得出行数
            lineCount = (totalScripHeight - currentHeight) / textLineHeight;
        }

        LogUtils.Printjay("defaultLineCount--" + lineCount);

        return lineCount;
    }

    /**
     * 获取当前text按行数计算的高度
     */
    public static int textLineHeight(String value) {
        // Non-empty text starts at one line. Letters, digits and spaces add 1 and wrap exactly at
        // 36. A newline (char 10) starts a new line. Chinese characters add 2 and other characters
        // 1, wrapping once the count reaches 36 or more.
        int lineCount = 0;
        if (!StringUtils.isNullOrEmpty(value)) {
            lineCount = 1;
            char[] chars = value.toCharArray();
            int count = 0;
            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];
                if (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z')) {
                    count = count + 1;
                    // Exactly 36 letters already count as two lines, so they return 60.
                    if (count == lineTextCount) {
                        lineCount = lineCount + 1;
                        count = 0;
                    }
                } else if ('0' <= ch && ch <= '9') {
                    count = count + 1;
                    if (count == lineTextCount) {
                        lineCount = lineCount + 1;
                        count = 0;
                    }
                } else if (ch == ' ') {
                    count = count + 1;
                    if (count == lineTextCount) {
                        lineCount = lineCount + 1;
                        count = 0;
                    }
                } else if (ch == 10) {
                    lineCount = lineCount + 1;
                    count = 0;
                } else {
                    if (isContainChinese(Character.toString(ch))) {
                        count = count + 2;
                    } else {
                        count = count + 1;
                    }
                    // 中文占两个字符，可能越过行宽
                    if (count >= lineTextCount) {
                        // A wrap resets count to 0 and drops any overshoot; 40 Chinese characters
                        // reach 36 after 18 and again after 36, giving 3 lines and 90.
                        lineCount = lineCount + 1;
                        count = 0;
                    }
                }
            }
        } else {
            lineCount = 0;
        }
        LogUtils.Printjay("text line count--" + lineCount);

        return lineCount * textLineHeight;
    }

    public static String getImportantJson(Context context, int type) {
        String content = "";
        // Only 601, 602 and 603 select the home2 string; every other type, including 301, 302 and
        // 304, gets the default image message.
        switch (type) {
            case 301:
                content = context.getString(R.string.important_msg_image);
                break;
            case 302:
                content = context.getString(R.string.important_msg_image);
                break;
            case 304:
                content = context.getString(R.string.important_msg_image);
                break;
            case 601:
                content = context.getString(R.string.important_msg_home2_image);
                break;
            case 602:
                content = context.getString(R.string.important_msg_home2_image);
                break;
            case 603:
                content = context.getString(R.string.important_msg_home2_image);
                break;
            default:
                content = context.getString(R.string.important_msg_image);
                break;
        }
        return content;
    }

    //返回还可以插入的行数
    public static int returnCanInsertLines(int bottomHeight) {
        int lineCount = 0;
        if (bottomHeight != 0) {
            // The remainder is dropped, so 95 gives 3 lines.
            lineCount = bottomHeight / textLineHeight;
        }
        return lineCount;
    }

    public static int getLabelDefaultLines(int enterFont, int scripHeight) {
        int lineCount = 0;
        if (enterFont < scripHeight) {
            // Example: enterFont 20 and scripHeight 110 give (110 - 20) / 30 = 3; an enterFont at
            // or above scripHeight gives 0.
            lineCount = (scripHeight - enterFont) / textLineHeight;
        }
        return lineCount;
    }


    public static int getCanEditHeight(boolean isInsert, int cellHeight) {
        int editHeight;
        if (isInsert) {
            // A cellHeight of zero or less becomes 0; a positive one is returned unchanged.
            editHeight = cellHeight <= 0 ? 0 : cellHeight;
        } else {
            editHeight = cellHeight <= 0 ? 0 : cellHeight;
        }
        return editHeight;
    }

    /**
     * 是否有大写字母
     */
    public static boolean isContainUpperCase(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return false;
        } else {
            char[] chars = value.toCharArray();
            for (char c : chars){
                Character ch = c;
                // Character.isUpperCase recognizes all Unicode capitals, so unlike
                // isContainLetters this also counts non-ASCII ones.
                if (Character.isUpperCase(ch)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 判断是否为邮件地址
     */
    public static boolean isEmail(String email) {

        // email must not be null; anything longer than 320 characters is rejected before the regex
        // runs.
        if (email.length() > emailLength) {
            return false;
        }

        String regex = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);

        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
