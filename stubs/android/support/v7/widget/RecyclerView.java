// Stand-in for the Android support library's RecyclerView: a scrolling list that creates and binds a view for every adapter item, in its layout manager's orientation and span count.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter<?> adapter;
    private LayoutManager layout;
    /** A ScrollView or HorizontalScrollView holding {@link #content}: one child per item, or per grid line. */
    private FrameLayout scroller;
    private LinearLayout content;
    private boolean building;
    private int pendingPosition = NO_POSITION;
    private int pendingOffset = NO_POSITION;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        // A null layout manager throws NullPointerException here, whereas RecyclerView accepts
        // null and then lays out no items.
        layout.recycler = this;
        rebuild();
    }

    /** Items change without animation here. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    void scrollToPosition(int position) {
        pendingPosition = position;
        pendingOffset = NO_POSITION;
        if (isLaidOut() && !isLayoutRequested()) {
            applyScroll();
        }
    }

    void scrollToOffset(int offset) {
        pendingOffset = offset;
        pendingPosition = NO_POSITION;
        if (isLaidOut() && !isLayoutRequested()) {
            applyScroll();
        }
    }

    int scrollOffset() {
        return horizontal() ? scroller.getScrollX() : scroller.getScrollY();
    }

    int firstVisiblePosition() {
        int offset = scrollOffset();
        for (int i = 0; i < content.getChildCount(); i++) {
            View line = content.getChildAt(i);
            if ((horizontal() ? line.getRight() : line.getBottom()) > offset) {
                return i * layout.spanCount;
            }
        }
        return NO_POSITION;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyScroll();
    }

    private void applyScroll() {
        if (pendingPosition == NO_POSITION && pendingOffset == NO_POSITION) {
            return;
        }
        int offset = pendingOffset;
        if (pendingPosition >= 0 && pendingPosition / layout.spanCount < content.getChildCount()) {
            View view = content.getChildAt(pendingPosition / layout.spanCount);
            offset = horizontal() ? view.getLeft() : view.getTop();
        }
        if (offset >= 0) {
            scroller.scrollTo(horizontal() ? offset : 0, horizontal() ? 0 : offset);
        }
        pendingPosition = NO_POSITION;
        pendingOffset = NO_POSITION;
    }

    private boolean horizontal() {
        return scroller instanceof HorizontalScrollView;
    }

    /** Drops every item view and creates, binds and places a new one for each adapter item. */
    void rebuild() {
        // A rebuild asked for while one runs, such as a notify call made from onBindViewHolder, is
        // silently dropped here, whereas RecyclerView throws IllegalStateException when notified
        // during layout.
        if (building) {
            return;
        }
        building = true;
        boolean horizontal = layout != null && layout.orientation == LinearLayoutManager.HORIZONTAL;
        if (scroller == null || horizontal() != horizontal) {
            removeAllViews();
            scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            content = new LinearLayout(getContext());
            content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            scroller.addView(content, horizontal ? new LayoutParams(WRAP, MATCH) : new LayoutParams(MATCH, WRAP));
            // This scroller is the view's only child, so getChildCount and getChildAt give it
            // rather than item views, unlike RecyclerView, whose children are the laid-out item
            // views.
            addView(scroller, new LayoutParams(MATCH, MATCH));
        }
        content.removeAllViews();
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        int count = adapter == null || layout == null ? 0 : adapter.getItemCount();
        State state = new State();
        Rect offsets = new Rect();
        LinearLayout line = null;
        for (int i = 0; i < count; i++) {
            // A fresh holder is created and bound for each position up front, with no recycling
            // and no reuse by view type, unlike RecyclerView, which binds only the items it lays
            // out and reuses holders.
            ViewHolder holder = adapter.create(this, i);
            holders.add(holder);
            View item = holder.itemView;
            ViewGroup.LayoutParams p = item.getLayoutParams();
            LinearLayout.LayoutParams lp = p instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) p)
                    : p != null ? new LinearLayout.LayoutParams(p) : new LinearLayout.LayoutParams(WRAP, WRAP);
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, item, this, state);
                lp.setMargins(lp.leftMargin + offsets.left, lp.topMargin + offsets.top,
                        lp.rightMargin + offsets.right, lp.bottomMargin + offsets.bottom);
            }
            if (layout.spanCount == 1) {
                content.addView(item, lp);
                continue;
            }
            if (i % layout.spanCount == 0) {
                line = new LinearLayout(getContext());
                line.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                line.setWeightSum(layout.spanCount);
                content.addView(line, horizontal ? new LinearLayout.LayoutParams(WRAP, MATCH)
                        : new LinearLayout.LayoutParams(MATCH, WRAP));
            }
            if (horizontal) {
                lp.height = 0;
            } else {
                lp.width = 0;
            }
            lp.weight = 1;
            line.addView(item, lp);
        }
        building = false;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        VH create(RecyclerView parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            holder.position = position;
            onBindViewHolder(holder, position);
            return holder;
        }

        /** Every change rebuilds the whole list in each RecyclerView showing this adapter. */
        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recycler;
        int orientation = LinearLayoutManager.VERTICAL;
        int spanCount = 1;
    }

    public abstract static class ItemDecoration {
        /** Extra space around the item view; applied as margins. */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    public static class State {
    }
}
