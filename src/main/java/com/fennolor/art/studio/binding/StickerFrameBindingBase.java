/*
 * Holds the three views of the sticker frame screen for a data binding subclass: the pack list,
 * the no-data layout and its animation. The constructor takes them under short parameter names and
 * stores each in its long-named field.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

/** The bound views of layout fragment_sticker_frame: the pack list and its empty state. */
public abstract class StickerFrameBindingBase extends ViewDataBinding {
    public final LottieAnimationView lavFragmentStickerFrameNoData;
    public final RecyclerView rcvFragmentStickerFramePager;
    public final RelativeLayout rltFragmentStickerNoData;

    /**
     * The order is animation, list, then layout; the three have distinct types, so a mix-up fails
     * to compile.
     */
    protected StickerFrameBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      LottieAnimationView lavNoData, RecyclerView rcvPager, RelativeLayout rltNoData) {
        super(bindingComponent, root, localFieldCount);
        this.lavFragmentStickerFrameNoData = lavNoData;
        this.rcvFragmentStickerFramePager = rcvPager;
        this.rltFragmentStickerNoData = rltNoData;
    }
}
