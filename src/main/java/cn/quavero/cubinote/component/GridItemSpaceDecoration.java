/*
 * Adds equal spacing around the items of a grid, based on each item's column. With includeEdge and
 * space 30, spanCount 3: columns get left/right 30/10, 20/20 and 10/30. Every gap between items is
 * then 30, and so are both outer edges.
 */
package cn.quavero.cubinote.component;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemSpaceDecoration extends RecyclerView.ItemDecoration{

    private int space;

    private int spanCount;

    private boolean includeEdge;

    public GridItemSpaceDecoration(int space, int spanCount, boolean includeEdge) {
        this.space = space;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Without the edge option, the same example gives left/right of 0/20, 10/10 and 20/0,
            // leaving 20 between neighbours and nothing at the edges.
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;

            if (position < spanCount) {   // 顶部才需要加space
                outRect.top = space;
            }
            //第一行也添加了这个space
            outRect.bottom = space;
        } else {
            // Here only rows after the first get a top offset, so spacing appears only between
            // rows.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            // 上面两句看起来是顶有用，其实因为列的数式重复的，所以同一列的上下左右都是规律一致，而列不同，则有outRect.left的不同
            // 没有上下就没有高
            if (position >= spanCount) {
                outRect.top = space;// item top
            }
        }
    }
}
