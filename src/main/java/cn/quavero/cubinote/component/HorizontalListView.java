/*
 * Shows an adapter's items in one horizontal row, laying out only the items the scroll offset
 * makes visible. It rebuilds that set on every layout, scroll step and fling frame. Item views
 * leave the row into a scrap pool keyed by view type and return through getView as convertView.
 * Drags become scrollByPixels calls, and flings run through an OverScroller and computeScroll.
 * Both paths end in layoutChildren, which clamps offset.
 */
package cn.quavero.cubinote.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * AdapterView that lays its adapter's item views out side by side and scrolls them horizontally.
 * Every item is given the width of the first one. A tap on an item goes to the
 * OnItemClickListener; drags and flings scroll the strip. Taps are seen in dispatchTouchEvent and
 * drags in onTouchEvent, so an OnTouchListener that consumes the touches stops the scrolling but
 * not the item taps.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Scroll position in pixels from the first item's left edge. */
    private int offset;
    /** Width of every item; 0 until measured. */
    private int itemWidth;
    /**
     * Adapter position of the first child view; children are kept in position order, so child i
     * holds position firstPosition + i.
     */
    private int firstPosition;
    /**
     * A position held until the next layout, when itemWidth is known; -1 means none.
     */
    private int pendingSelection = -1;
    /** Item views taken off the strip, by view type, for the adapter to reuse. */
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    /**
     * View type of each child by child index, so a view returns to the right scrap list when the
     * row is rebuilt.
     */
    private final ArrayList<Integer> childTypes = new ArrayList<>();
    private final GestureDetector tapDetector;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * downX is where the press began, used for the slop test; lastX is where scrolling was last
     * applied, carrying fractions of a pixel between moves.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Items may have new widths, so the first one is measured again on the next layout;
            // offset is kept and clamped there.
            itemWidth = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clickItemAt((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is released, so its data changes no longer re-lay-out this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // These views came from the old adapter and could otherwise be handed to the new one as
        // convertView, so all are dropped.
        removeAllViewsInLayout();
        childTypes.clear();
        scrap.clear();
        offset = 0;
        itemWidth = 0;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /**
     * The adapter position of the item view holding view (AdapterView's own counts from the
     * strip's start, not from the first item shown), or INVALID_POSITION.
     */
    @Override
    public int getPositionForView(View view) {
        View child = view;
        // Walks up from a nested view to the direct child of this list; a view outside the list
        // reaches a parent that is null or not a View and gives INVALID_POSITION.
        while (child.getParent() != this) {
            if (!(child.getParent() instanceof View)) {
                return INVALID_POSITION;
            }
            child = (View) child.getParent();
        }
        int index = indexOfChild(child);
        return index < 0 ? INVALID_POSITION : firstPosition + index;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        // layoutChildren turns this into offset = position × itemWidth and then clamps it: with 10
        // items of 100 px in 350 px, setSelection(8) asks for 800, gets 650, and item 6 comes
        // first.
        pendingSelection = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without a fixed height the strip is as high as its first item.
            int wanted = getPaddingTop() + getPaddingBottom();
            if (adapter != null && adapter.getCount() > 0) {
                // The measured view goes back to the scrap pool, so the layout pass can hand it to
                // the adapter again as convertView.
                View first = obtainView(0);
                first.measure(itemWidthSpec(first), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                wanted += first.getMeasuredHeight();
                addScrap(first, adapter.getItemViewType(0));
            }
            // AT_MOST caps the first item's height at the parent's limit; UNSPECIFIED takes it
            // whole.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
    }

    /**
     * Puts the views of the items that the current offset shows in place.
     */
    private void layoutChildren() {
        // Every current child is recycled first, so each layout rebinds all visible items through
        // the adapter.
        for (int i = 0; i < getChildCount(); i++) {
            addScrap(getChildAt(i), childTypes.get(i));
        }
        removeAllViewsInLayout();
        childTypes.clear();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int top = getPaddingTop();
        int height = Math.max(0, getHeight() - top - getPaddingBottom());
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Measured once per adapter or data change, from the first item's own width, and kept at
        // least 1 because the positions below are computed by dividing by it.
        if (itemWidth <= 0) {
            View first = obtainView(0);
            first.measure(itemWidthSpec(first), heightSpec);
            itemWidth = Math.max(1, first.getMeasuredWidth());
            addScrap(first, adapter.getItemViewType(0));
        }
        if (pendingSelection >= 0) {
            offset = pendingSelection * itemWidth;
            pendingSelection = -1;
        }
        // Every path that moves offset (drag, fling, selection, data change) is clamped here to
        // 0..maxOffset.
        offset = Math.max(0, Math.min(offset, maxOffset()));
        int count = adapter.getCount();
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        firstPosition = offset / itemWidth;
        // With offset 250, itemWidth 100 and visible width 350, firstPosition is 2 and last is
        // (250 + 349) / 100 = 5. Item 2 then starts 50 px left of the padding edge, and item 5
        // ends exactly at the right edge.
        int last = Math.min(count - 1, (offset + visibleWidth - 1) / itemWidth);
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        for (int position = firstPosition; position <= last; position++) {
            View child = obtainView(position);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // addViewInLayout with true does not request another layout from inside this one;
            // items without params get the default ones.
            addViewInLayout(child, -1, params, true);
            childTypes.add(adapter.getItemViewType(position));
            // Each child is forced to exactly itemWidth and the row's inner height, whatever its
            // own layout params say.
            child.measure(itemWidthSpec, heightSpec);
            int childLeft = getPaddingLeft() + position * itemWidth - offset;
            child.layout(childLeft, top, childLeft + itemWidth, top + height);
        }
    }

    private int maxOffset() {
        if (adapter == null) {
            return 0;
        }
        int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, adapter.getCount() * itemWidth - visibleWidth);
    }

    private int itemWidthSpec(View view) {
        LayoutParams params = view.getLayoutParams();
        // Only a fixed positive width is honoured; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and leave the item free to choose.
        if (params != null && params.width > 0) {
            return MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private View obtainView(int position) {
        View convertView = null;
        ArrayList<View> views = scrap.get(adapter.getItemViewType(position));
        if (views != null && !views.isEmpty()) {
            // Takes the most recently scrapped view of the item's type; with none, the adapter
            // gets null and must create a view.
            convertView = views.remove(views.size() - 1);
        }
        return adapter.getView(position, convertView, this);
    }

    private void addScrap(View view, int type) {
        // Negative types, such as ITEM_VIEW_TYPE_IGNORE, are not pooled, and those views are
        // simply dropped.
        if (type < 0) {
            return;
        }
        ArrayList<View> views = scrap.get(type);
        if (views == null) {
            views = new ArrayList<>();
            scrap.put(type, views);
        }
        views.add(view);
    }

    private void scrollByPixels(int dx) {
        offset += dx;
        layoutChildren();
        invalidate();
    }

    private void clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child bounds and the tap point are both in this view's coordinates; a tap on
            // padding or past the last item does nothing.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = firstPosition + i;
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees the event before the children and any OnTouchListener, so a tap is
        // reported even when an item view consumes it.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Takes the touch away from an item view once the finger has moved sideways past the slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any running fling, so touching the row halts it where it is.
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    // From here the rest of the gesture comes to onTouchEvent with dragging
                    // already set and lastX at this point, so scrolling starts without a jump by
                    // the slop.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    lastX = x;
                    if (getParent() != null) {
                        // Keeps an enclosing scrolling parent from taking the gesture once the row
                        // is scrolling.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A finger moving left makes dx positive and raises offset. Only whole pixels
                    // are applied: lastX 100 and x 97.6 give dx 2 and lastX 98, leaving 0.4 px for
                    // the next move.
                    int dx = (int) (lastX - x);
                    if (dx != 0) {
                        scrollByPixels(dx);
                        lastX -= dx;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Velocity is negated because a finger moving right (positive velocity)
                        // must lower offset; the fling stays within 0..maxOffset and is advanced
                        // by computeScroll.
                        scroller.fling(offset, 0, -velocity, 0, 0, maxOffset(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing: each fling frame moves offset, rebuilds the row and asks for the
        // next frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            layoutChildren();
            postInvalidateOnAnimation();
        }
    }
}
