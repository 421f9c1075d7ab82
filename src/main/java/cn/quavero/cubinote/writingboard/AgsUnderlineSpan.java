package cn.quavero.cubinote.writingboard;

import android.text.style.UnderlineSpan;

/**
 * Underline set by the editor's underline toggle. Its own type lets CustomEditText2 find, split
 * and save the ranges it underlined apart from any other UnderlineSpan in the text.
 */
public class AgsUnderlineSpan extends UnderlineSpan {
}
