package com.fennolor.art.studio.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Equal gaps between the cells of a vertical grid, and around it too with {@code includeEdge}. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacingPx, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacingPx;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position, so items fill each row left to right.
        int column = position % spanCount;
        // Each column gives up the same share of the gaps, so all cells keep the same width.
        if (includeEdge) {
            // E.g. 3 columns and 30 px: lefts 30, 20, 10 and rights 10, 20, 30, so each cell loses
            // 40 px. Only the first row gets a top gap.
            outRect.set(spacing - column * spacing / spanCount, position < spanCount ? spacing : 0,
                    (column + 1) * spacing / spanCount, spacing);
        } else {
            // E.g. 3 columns and 30 px: lefts 0, 10, 20 and rights 20, 10, 0, so each cell loses
            // 20 px. Every row but the first gets a top gap.
            outRect.set(column * spacing / spanCount, position >= spanCount ? spacing : 0,
                    spacing - (column + 1) * spacing / spanCount, 0);
        }
    }
}
