/*
 * Binds a layout whose RelativeLayout root holds a RecyclerView and an empty-state RelativeLayout
 * containing a Lottie animation. The public constructor maps a four-slot array, and the private
 * one passes slots 1 to 3 to the base class while keeping slot 0 as the root. It then schedules a
 * rebind that only clears the dirty flag.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import cas.winter.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class StickerFrameBinding extends StickerFrameBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds.put(R.id.rcv_fragment_sticker_frame_pager, 1);
        sViewsWithIds.put(R.id.rlt_fragment_sticker_no_data, 2);
        sViewsWithIds.put(R.id.lav_fragment_sticker_frame_no_data, 3);
    }
    private final RelativeLayout root;

    private long mDirtyFlags = -1;

    public StickerFrameBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: index 0 is the root, found by mapBindings itself, and indexes 1 to 3 come
        // from the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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

    private StickerFrameBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // The order follows the base constructor's parameters, so slot 3 comes before slot 1.
        super(bindingComponent, root, 0
                 ,(LottieAnimationView)bindings[3]
                ,(RecyclerView) bindings[1]
                ,(RelativeLayout)bindings[2]
                );


        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);

        setRootTag(root);

        // Called last so the binding is tied to its root before a rebind is requested.
        markDirtyAndRebind();
    }

}
