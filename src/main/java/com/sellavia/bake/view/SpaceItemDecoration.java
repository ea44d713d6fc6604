package com.sellavia.bake.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a grid: the same gap between cells and at the edges.
 * The column comes from the GridLayoutManager, so a full-row cell spans the whole width.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int space;

    public SpaceItemDecoration(int space) {
        this(2, space);
    }

    public SpaceItemDecoration(int spanCount, int space) {
        this.spanCount = spanCount;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int span = spanCount;
        int column = position % span;
        int size = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            column = lp.getSpanIndex();
            size = lp.getSpanSize();
        }
        outRect.left = space - column * space / span;
        outRect.right = (column + size) * space / span;
        outRect.top = position < span ? space : 0;
        outRect.bottom = space;
    }
}
