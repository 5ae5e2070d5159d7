package com.fennolor.art.studio.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even gaps between the items of a horizontal strip laid out in {@code rows} rows. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int rows;

    public SpacingItemDecoration(int spacingPx, int rows) {
        this.spacing = spacingPx;
        this.rows = rows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items fill each column top to bottom. With 2 rows, positions 0 and 1 form the first
        // column, and 2 and 3 the next.
        int position = parent.getChildAdapterPosition(view);
        // Every column but the first gets a gap on its left, every row but the first one on its top.
        outRect.set(position / rows > 0 ? spacing : 0, position % rows > 0 ? spacing : 0, 0, 0);
    }
}
