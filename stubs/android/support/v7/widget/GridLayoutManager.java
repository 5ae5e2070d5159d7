// Stand-in for the Android support library's GridLayoutManager: a vertical LinearLayoutManager whose lines hold spanCount equal-width items.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // Takes a spanCount below 1, which the support library rejects.
        this.spanCount = spanCount;
    }
}
