/*
 * Binds a layout whose LinearLayout root holds one RecyclerView and has no data variables. The
 * public constructor has mapBindings collect the views into a two-slot array, and the private
 * constructor hands that array to the base class. markDirtyAndRebind then schedules
 * executeBindings, which only clears the dirty flag.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cas.winter.photo.editor.R;

public class LeaderBoardBinding extends LeaderBoardBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds.put(R.id.rcv_leader_board_list, 1);
    }
    private final LinearLayout root;

    /**
     * Starts at -1, with all bits set, so hasPendingBindings reports true until the first
     * executeBindings runs.
     */
    private long mDirtyFlags = -1;

    public LeaderBoardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirtyAndRebind() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private LeaderBoardBinding(DataBindingComponent bindingComponent, View root,
                              Object[] bindings) {
        super(bindingComponent, root, 0
                ,(RecyclerView) bindings[1]
                );

        // Slot 0 holds the root view. Its tag is cleared after mapping, and setRootTag then ties
        // this binding to it.
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);

        markDirtyAndRebind();
    }

}
