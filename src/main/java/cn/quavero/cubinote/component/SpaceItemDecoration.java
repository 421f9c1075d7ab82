/*
 * Asks the parent grid decoration for offsets first and then overwrites only the vertical ones, so
 * left and right gaps come from the parent unchanged. The parent takes a boolean edge flag; the
 * int argument turns any non-zero value into true.
 */
package cn.quavero.cubinote.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * GridItemSpaceDecoration with its own gap between rows: the column gaps follow
 * GridItemSpaceDecoration with horizontalSpace, and every row gap it gives becomes
 * verticalSpace. includeEdge is 1 to put gaps at the outer edges too, 0 not to.
 */
public class SpaceItemDecoration extends GridItemSpaceDecoration {

    private final int verticalSpace;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, int spanCount, int includeEdge) {
        super(horizontalSpace, spanCount, includeEdge != 0);
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The grid gives a top or bottom either no gap or its one space; a zero horizontalSpace
        // therefore leaves no row gaps either.
        if (outRect.top != 0) {
            // Any non-zero top becomes verticalSpace, whatever size the parent gave.
            outRect.top = verticalSpace;
        }
        if (outRect.bottom != 0) {
            outRect.bottom = verticalSpace;
        }
    }
}
