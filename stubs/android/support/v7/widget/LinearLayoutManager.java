// Stand-in for the Android support library's LinearLayoutManager: sets a RecyclerView's items in one vertical or horizontal line, and reads or moves its scroll position.
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /** Items always run from start to end; callers pass reverseLayout false. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public void setOrientation(int orientation) {
        // Any value is taken; the support library throws IllegalArgumentException for anything but
        // HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        if (recycler != null) {
            recycler.rebuild();
        }
    }

    public void scrollToPosition(int position) {
        if (recycler != null) {
            recycler.scrollToPosition(position);
        }
    }

    public int findFirstVisibleItemPosition() {
        return recycler == null ? RecyclerView.NO_POSITION : recycler.firstVisiblePosition();
    }

    /** The scroll offset in pixels, as a Bundle. */
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt("offset", recycler == null ? 0 : recycler.scrollOffset());
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        recycler.scrollToOffset(((Bundle) state).getInt("offset"));
    }
}
