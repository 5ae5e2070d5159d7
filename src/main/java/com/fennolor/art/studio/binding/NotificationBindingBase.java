/*
 * Gives a data binding subclass typed, final references to the eight views of the notification
 * screen: the back button and header in the toolbar, the list, the progress bar, and the
 * empty-state animation and layout. The constructor first hands the component, root and field
 * count to ViewDataBinding. It then stores each view as passed, in parameter order.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/** The bound views of layout fragment_notification: header, list, empty state and progress. */
public abstract class NotificationBindingBase extends ViewDataBinding {
    public final LottieAnimationView lavSocialListUserNoData;
    public final ImageButton menuBack;
    public final ProgressBar pgbNotification;
    public final RecyclerView rcvSocialListNotification;
    public final RelativeLayout contentLayout;
    public final RelativeLayout rltSocialListUserNoData;
    public final TextView textViewHeader;
    public final FrameLayout toolBar;

    /**
     * The argument order must match the subclass's call. Two RelativeLayouts are passed side by
     * side, so swapping contentLayout and rltSocialListUserNoData would still compile but bind the
     * wrong views.
     */
    protected NotificationBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                      LottieAnimationView lavSocialListUserNoData, ImageButton menuBack,
                                      ProgressBar pgbNotification, RecyclerView rcvSocialListNotification,
                                      RelativeLayout contentLayout, RelativeLayout rltSocialListUserNoData,
                                      TextView textViewHeader, FrameLayout toolBar) {
        super(bindingComponent, root, localFieldCount);
        this.lavSocialListUserNoData = lavSocialListUserNoData;
        this.menuBack = menuBack;
        this.pgbNotification = pgbNotification;
        this.rcvSocialListNotification = rcvSocialListNotification;
        this.contentLayout = contentLayout;
        this.rltSocialListUserNoData = rltSocialListUserNoData;
        this.textViewHeader = textViewHeader;
        this.toolBar = toolBar;
    }
}
