/*
 * Holds the one list view of the leader board layout for a data binding subclass, which passes the
 * inflated view to the constructor along with the root.
 */
package com.fennolor.art.studio.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The bound views of layout fragment_leader_board: the ranking list. */
public abstract class LeaderBoardBindingBase extends ViewDataBinding {
    public final RecyclerView rcvLeaderBoardList;

    /**
     * The binding component, root and field count go unchanged to ViewDataBinding; the list
     * reference is fixed once the constructor stores it.
     */
    protected LeaderBoardBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                     RecyclerView rcvLeaderBoardList) {
        super(bindingComponent, root, localFieldCount);
        this.rcvLeaderBoardList = rcvLeaderBoardList;
    }
}
