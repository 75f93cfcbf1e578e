/*
 * Turns a grid's column, row and edge spacing into per-item offsets for a RecyclerView, which
 * calls getItemOffsets for each child. The column comes from the adapter position modulo
 * spanCount, so every item is taken to fill one span, and rows are found the same way.
 */
package com.hotel.ddms.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps for a grid: columnSpacing between columns, rowSpacing between rows and, with
 * includeEdge, edgeSpacing around the grid; every column keeps the same width.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int columnSpacing;
    private int rowSpacing;
    private int edgeSpacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int columnSpacing, int rowSpacing, int edgeSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
        this.edgeSpacing = edgeSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        int edge = includeEdge ? edgeSpacing : 0;
        // Each item gives up the same share of the row's gaps: left of column c is
        // edge + c * (columnSpacing - share), its right is share minus that.
        int share = (2 * edge + (spanCount - 1) * columnSpacing) / spanCount;
        // Worked example with spanCount 2, columnSpacing 10 and edge 10: share is 15, column 0
        // gets left 10 and right 5, and column 1 gets left 5 and right 10, giving 10 at both edges
        // and 5 + 5 between.
        outRect.left = edge + column * (columnSpacing - share);
        outRect.right = share - outRect.left;
        if (includeEdge) {
            // Positions below spanCount form the first row, the only one given a top edge.
            if (position < spanCount) {
                outRect.top = edgeSpacing;
            }
            outRect.bottom = rowSpacing;
        } else if (position >= spanCount) {
            outRect.top = rowSpacing;
        }
    }
}
