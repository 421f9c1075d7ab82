/*
 * Keeps a list of Tags and one child view per tag at the same index, so remove(position) can drop
 * both. Chips are built in code when tags are added. onMeasure and onLayout run the same
 * row-wrapping walk over the children: the first sizes the view, the second places each chip. A
 * delete tap looks the tag up again and leaves the removal to the listener.
 */
package cn.quavero.cubinote.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.quavero.cubinote.R;

/**
 * Shows Tags as rounded chips in the main colour, placed in rows that wrap at the view's width.
 * A deletable tag has a delete mark; tapping it tells the OnTagDeleteListener, which removes the
 * tag with remove(position) if it wants.
 */
public class TagView extends ViewGroup {

    /**
     * Parallel to the child views: the tag at index i belongs to child i, which addTag and remove
     * keep by always changing both.
     */
    private final ArrayList<Tag> tags = new ArrayList<>();
    private OnTagDeleteListener onTagDeleteListener;
    private final float density;
    /**
     * The gap between chips in a row and between rows: 8dp, for example 16px at density 2.
     */
    private final int spacing;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        spacing = (int) (8 * density);
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        addView(createChip(tag));
    }

    /**
     * Removes the tag at position; a position out of range does nothing.
     */
    public void remove(int position) {
        if (position >= 0 && position < tags.size()) {
            tags.remove(position);
            removeViewAt(position);
        }
    }

    public void setOnTagDeleteListener(OnTagDeleteListener onTagDeleteListener) {
        this.onTagDeleteListener = onTagDeleteListener;
    }

    private View createChip(final Tag tag) {
        LinearLayout chip = new LinearLayout(getContext());
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(tag.radius * density);
        background.setColor(getResources().getColor(R.color.common_main));
        chip.setBackground(background);

        TextView text = new TextView(getContext());
        text.setText(tag.text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.addView(text);

        if (tag.isDeletable) {
            TextView delete = new TextView(getContext());
            delete.setText("\u00d7");
            delete.setTextColor(Color.WHITE);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            delete.setPadding((int) (8 * density), 0, 0, 0);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is found at tap time, since removals before this tag shift it. Tag
                    // keeps Object's equals, so this matches this very object and gives -1 once it
                    // is gone.
                    int position = tags.indexOf(tag);
                    if (position >= 0 && onTagDeleteListener != null) {
                        onTagDeleteListener.onTagDeleted(TagView.this, tag, position);
                    }
                }
            });
            chip.addView(delete);
        }
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every chip goes on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int width = child.getMeasuredWidth();
            // The x > 0 test keeps the first chip of a row on that row even when it is wider than
            // the row. Example: width 300, spacing 16, chips of 120. The first ends at x 136; the
            // second fits (136 + 120 = 256) and moves x to 272; the third would need 392, so it
            // wraps.
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += width + spacing;
            // x already includes the spacing after this chip, so the spacing is taken off to get
            // the row's true width.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size within an EXACTLY or AT_MOST spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must wrap exactly as onMeasure did, or chips land on rows that the measured height did
        // not count.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + width, top + height);
            x += width + spacing;
            rowHeight = Math.max(rowHeight, height);
        }
    }
}
