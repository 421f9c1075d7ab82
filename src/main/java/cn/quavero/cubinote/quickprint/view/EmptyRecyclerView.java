/*
 * Keeps an outside empty view and the list itself in opposite visibility. The state is checked
 * again when the adapter is replaced, when the empty view is set, and when the adapter reports
 * that its data changed or that items were added or removed. Both setAdapter and setEmptyView run
 * the check, so they may be called in either order.
 */
package cn.quavero.cubinote.quickprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with an empty view: while its adapter is missing or has no items the empty view is
 * shown and the list hidden, otherwise the other way round. It follows the adapter's changes.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only the callbacks that can change the item count are handled here; changes to single items
     * and moves keep the count the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The old adapter is unregistered first, so later changes to it no longer toggle this
        // view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // The check also runs when the adapter is set to null, which counts as empty.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Until setEmptyView is called, the visibility of the list is left alone.
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        // GONE rather than INVISIBLE, so the hidden view takes no space and the shown one can fill
        // the layout.
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
