/*
 * Binds a layout with a LinearLayout root containing a RelativeLayout content layout with an
 * avatar, text views, buttons, two switches, image views and a Lottie animation. mapBindings fills
 * a 28-slot array, and the private constructor casts each slot into the base class's parameter
 * order. It then clears the two tagged views' tags, ties the binding to the root and schedules a
 * rebind. executeBindings only resets the dirty flag, so this class sets no view content itself.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class SocialItemBinding extends SocialItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // View ids mapped to their index in the bindings array
    static {
        sViewsWithIds.put(R.id.imv_social_avatar, 2);
        sViewsWithIds.put(R.id.txt_item_social_title, 3);
        sViewsWithIds.put(R.id.txt_social_date_time, 4);
        sViewsWithIds.put(R.id.btn_item_social_follow, 5);
        sViewsWithIds.put(R.id.imv_item_social_edit_post, 6);
        sViewsWithIds.put(R.id.txt_item_social_caption, 7);
        sViewsWithIds.put(R.id.imv_item_social_preview, 8);
        sViewsWithIds.put(R.id.imv_item_social_gif_loading, 9);
        sViewsWithIds.put(R.id.lav_item_social_loading, 10);
        sViewsWithIds.put(R.id.imv_item_social_like_total, 11);
        sViewsWithIds.put(R.id.txt_item_social_like_total, 12);
        sViewsWithIds.put(R.id.ll_item_social_not_funny_total, 13);
        sViewsWithIds.put(R.id.txt_item_social_not_funny_total, 14);
        sViewsWithIds.put(R.id.txt_item_social_dot, 15);
        sViewsWithIds.put(R.id.txt_item_social_comment, 16);
        sViewsWithIds.put(R.id.ll_item_social_ad, 17);
        sViewsWithIds.put(R.id.btn_item_social_add_more_like, 18);
        sViewsWithIds.put(R.id.swc_item_social_hide, 19);
        sViewsWithIds.put(R.id.ll_item_social_hide_category, 20);
        sViewsWithIds.put(R.id.swc_item_social_hide_category, 21);
        sViewsWithIds.put(R.id.btn_item_social_like, 22);
        sViewsWithIds.put(R.id.imv_item_social_like_btn, 23);
        sViewsWithIds.put(R.id.txt_item_social_like_btn, 24);
        sViewsWithIds.put(R.id.btn_item_social_comment, 25);
        sViewsWithIds.put(R.id.btn_item_social_not_funny, 26);
        sViewsWithIds.put(R.id.imv_item_social_not_funny, 27);
    }

    /**
     * -1 sets every bit, so a new binding reports pending work until its first executeBindings.
     */
    private long mDirtyFlags = -1;

    public SocialItemBinding(DataBindingComponent bindingComponent, View root) {
        // There are 28 slots because the highest index in the id map is 27. Slots 0 and 1, the
        // root and the content layout, are not in the map and are filled from their binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, since there are no variables or expressions to
            // evaluate.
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

    /**
     * Setting bit 0 makes hasPendingBindings true again, and requestRebind asks the library to run
     * executeBindings on a later pass.
     */
    public void markDirtyAndRebind() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private SocialItemBinding(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
        // The argument order follows the base constructor, so slots are out of sequence: slot 18
        // comes first and the root at slot 0 is seventeenth. Swapping two indexes of the same type
        // still compiles but hands a view to the wrong field, while swapping across types throws a
        // ClassCastException.
        super(bindingComponent, root, 0
                ,(Button) bindings[18]
                ,(RelativeLayout) bindings[25]
                ,(Button) bindings[5]
                ,(RelativeLayout) bindings[22]
                ,(RelativeLayout) bindings[26]
                ,(ImageButton) bindings[6]
                ,(ImageView) bindings[9]
                ,(ImageView) bindings[23]
                ,(ImageView) bindings[11]
                ,(ImageView) bindings[27]
                ,(ImageView) bindings[8]
                ,(de.hdodenhof.circleimageview.CircleImageView) bindings[2]
                ,(LottieAnimationView) bindings[10]
                ,(LinearLayout) bindings[17]
                ,(LinearLayout) bindings[20]
                ,(LinearLayout) bindings[13]
                ,(LinearLayout) bindings[0]
                ,(RelativeLayout) bindings[1]
                ,(Switch) bindings[19]
                ,(Switch) bindings[21]
                ,(TextView) bindings[7]
                ,(TextView) bindings[16]
                ,(TextView) bindings[15]
                ,(TextView) bindings[24]
                ,(TextView) bindings[12]
                ,(TextView) bindings[14]
                ,(TextView) bindings[3]
                ,(TextView) bindings[4]

                );


        // Both views carried binding tags that mapBindings used. Clearing them frees the tag, and
        // the root's link to this binding comes from setRootTag next.
        this.rootLayout.setTag(null);
        this.contentLayout.setTag(null);

        setRootTag(root);

        markDirtyAndRebind();
    }

}
