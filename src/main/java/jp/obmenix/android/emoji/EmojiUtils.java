/*
 * Rewrites every emoji tag in a text into an HTML image tag with one regular-expression
 * replacement.
 */
package jp.obmenix.android.emoji;

import java.util.regex.Pattern;

/**
 * Emoji tag conversion for EmojiTextView. A tag is written %%X:N%%, X a letter naming the emoji
 * set and N the emoji's number (for example %%i:3%%); it becomes an HTML image tag whose source
 * is the drawable name emoji_X_N, which EmojiTextView's image getter loads.
 */
public class EmojiUtils {

    private static final Pattern EMOJI_TAG = Pattern.compile("%%([a-z]):(\\d+)%%");

    public static String convertTag(String text) {
        // $1 and $2 are the letter and the number. A tag such as %%A:3%% or %%i:x%% does not match
        // and stays as written.
        return EMOJI_TAG.matcher(text).replaceAll("<img src=\"emoji_$1_$2\"/>");
    }
}
