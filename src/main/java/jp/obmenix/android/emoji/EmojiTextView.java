/*
 * Shows text with inline emoji images. setEmojiText runs the text through EmojiUtils.convertTag
 * and then Html.fromHtml. Html.fromHtml resolves each image source through emojiGetter, which
 * looks up a drawable resource of that name in the app's package.
 */
package jp.obmenix.android.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Emoji convert TextView
 */
public class EmojiTextView extends TextView {
    private Context context;
    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Set Emoji TextView String
     */
    public void setEmojiText(String text) {
        text = EmojiUtils.convertTag(text);
        this.setText(Html.fromHtml(text, emojiGetter, null));
    }

    /**
     * Convert Emoji Drawable
     */
    private Html.ImageGetter emojiGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int id = getResources().getIdentifier(source, "drawable",
                    context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so no drawable is supplied
            // for that image.
            if (id == 0) {
                return null;
            }
            Drawable emoji = getResources().getDrawable(id);
            // The emoji is drawn at 1.25 times its intrinsic size; for example, a 32x32 drawable
            // gets bounds of 40x40.
            emoji.setBounds(0,
                    (int) 0,
                    (int) (emoji.getIntrinsicWidth() * 1.25),
                    (int) (emoji.getIntrinsicHeight() * 1.25));
            return emoji;
        }
    };
}
