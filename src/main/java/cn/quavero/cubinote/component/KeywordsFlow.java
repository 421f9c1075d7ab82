/*
 * Keeps two lists in step: keywords holds what feedKeyword queued, and each go2Show rebuilds every
 * child TextView from it while appending one random fraction to places per child, so places.get(i)
 * always belongs to getChildAt(i). onLayout later reads those fractions to put child i in row i,
 * using the sizes FrameLayout measured just before. Keywords stay queued after go2Show, so calling
 * it again shows the same set with fresh sizes and places until rubKeywords clears them. The click
 * listener is read at click time, so it may be set before or after go2Show.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import cn.quavero.cubinote.R;

/**
 * Keyword cloud: the keywords fed in are shown by go2Show as clickable TextViews scattered over
 * the view, one per row at a random horizontal place and in one of a few sizes. A click on a
 * keyword goes to the listener set with setOnItemClickListener, with the TextView as its view.
 */
public class KeywordsFlow extends FrameLayout {

    /** go2Show: the keywords shrink in from large. */
    private static final int ANIMATION_OUT = 2;

    /**
     * Length of the scale-and-fade entry of each keyword, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 600;
    /**
     * go2Show picks one of these per keyword at random, so with four entries each size comes up
     * about a quarter of the time.
     */
    private static final int[] TEXT_SIZES_SP = {14, 16, 18, 20};

    /**
     * Queued keywords in feed order; duplicates are kept and each one gets its own row.
     */
    private final ArrayList<String> keywords = new ArrayList<>();
    /** Horizontal place of each shown keyword, as a fraction of the free width. */
    private final ArrayList<Float> places = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Null means clicks on keywords are dropped; keywordClick checks it on every click.
     */
    private View.OnClickListener itemClickListener;

    /**
     * One shared listener for all keyword views, so a listener set after go2Show still gets their
     * clicks.
     */
    private final View.OnClickListener keywordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeywordsFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a keyword for the next go2Show.
     */
    public void feedKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * Forgets the fed keywords; the ones on screen stay until the next go2Show.
     */
    public void rubKeywords() {
        keywords.clear();
    }

    /**
     * Replaces the keywords on screen with the fed ones: with ANIMATION_OUT they shrink in from
     * large, with any other type they grow in from small.
     */
    public void go2Show(int animType) {
        // Clearing both lists together keeps places.get(i) paired with child i for onLayout.
        removeAllViews();
        places.clear();
        for (String keyword : keywords) {
            TextView tv = new TextView(getContext());
            tv.setText(keyword);
            tv.setTextColor(getResources().getColor(R.color.common_main));
            // nextInt(4) gives 0..3, so the size is one of 14, 16, 18 or 20 sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES_SP[random.nextInt(TEXT_SIZES_SP.length)]);
            tv.setSingleLine(true);
            tv.setOnClickListener(keywordClick);
            // Adding a child asks for a new layout, after which onLayout places it by its measured
            // size.
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // A fraction in [0,1): 0 puts the keyword at the left edge, a value near 1 pushes it
            // almost to the right.
            places.add(random.nextFloat());
            // Each view gets its own animation object, started now, so all keywords come in
            // together.
            tv.startAnimation(showAnimation(animType));
        }
    }

    private Animation showAnimation(int animType) {
        // ANIMATION_OUT (2) starts at double size; any other value starts at zero size, so the
        // keyword grows from nothing.
        float fromScale = animType == ANIMATION_OUT ? 2f : 0f;
        // true makes the scale and alpha share one interpolator; the duration set below applies to
        // both.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Each keyword gets its own row of equal height, centred in it, at its random horizontal
     * place.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Free area inside the padding; rows split the height evenly, so 300 px and 3 keywords
        // give rows of 100 px.
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int rowHeight = height / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A keyword wider than the view is cut to the free width, which leaves no room to
            // shift, so it starts at the left padding.
            int childWidth = Math.min(child.getMeasuredWidth(), width);
            int childHeight = child.getMeasuredHeight();
            // Example: free width 300, child 100, place 0.5 gives left padding + 100.
            int childLeft = getPaddingLeft() + (int) ((width - childWidth) * places.get(i));
            // Centres the child in its row; a child taller than its row gets a negative offset and
            // starts above the row's top.
            int childTop = getPaddingTop() + i * rowHeight + (rowHeight - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }
}
