/*
 * Binds a layout with a RelativeLayout root holding a FrameLayout bar, an ImageButton, a header
 * TextView, a RecyclerView, an empty-state panel with a Lottie animation, and a ProgressBar.
 * mapBindings fills a nine-slot array from the root and the id map, and the private constructor
 * passes the views to the base class. markDirtyAndRebind then schedules a pass whose only effect
 * is clearing the dirty flag.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class NotificationBinding extends NotificationBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.menu_back, 3);
        sViewsWithIds.put(R.id.textView_header, 4);
        sViewsWithIds.put(R.id.rcv_social_list_notification, 5);
        sViewsWithIds.put(R.id.rlt_social_list_user_no_data, 6);
        sViewsWithIds.put(R.id.lav_social_list_user_no_data, 7);
        sViewsWithIds.put(R.id.pgb_notification, 8);
    }
    private final RelativeLayout root;

    private long mDirtyFlags = -1;

    public NotificationBinding(DataBindingComponent bindingComponent, View root) {
        // Nine slots cover indexes 0 through 8. Slot 0 is the root, slot 1 is the content layout
        // filled from its binding tag, and slots 2 to 8 come from the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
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
            // Any nonzero flag, including the initial -1, counts as pending.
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

    private NotificationBinding(DataBindingComponent bindingComponent, View root,
                              Object[] bindings) {
        // The casts follow the base constructor's parameter order, not the slot order. For
        // example, slot 7 comes first because the animation view is the first view parameter, and
        // swapping two slots of different types would throw a ClassCastException.
        super(bindingComponent, root, 0
                ,(LottieAnimationView) bindings[7]
                ,(ImageButton)bindings[3]
                ,(ProgressBar)bindings[8]
                ,(RecyclerView) bindings[5]
                ,(RelativeLayout) bindings[1]
                ,(RelativeLayout)bindings[6]
                ,(TextView)bindings[4]
                ,(FrameLayout)bindings[2]
                );

        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);

        // The content layout was found through its binding tag, which is cleared here once mapping
        // is done.
        this.contentLayout.setTag(null);

        setRootTag(root);

        markDirtyAndRebind();
    }

}
