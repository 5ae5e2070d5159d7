// Stand-in for the Android support library's Fragment: a part of an activity's screen whose view and lifecycle its FragmentManager drives.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity activity;
    ViewGroup container;
    View view;
    String tag;
    int containerId;
    /** 0 detached, 1 created (view made), 2 started, 3 resumed. */
    int state;
    boolean added;
    boolean hidden;
    private Bundle arguments;

    // Lifecycle hooks, called by the manager in this order.
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

    /** Fragment state is neither saved nor restored here, so this hook is never called. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Receives the result of {@link #startActivityForResult} (routed by FragmentActivity). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final View getView() {
        return view;
    }

    public final Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    /** Fragments are never recreated here, so there is nothing to retain. */
    public final void setRetainInstance(boolean retain) {
    }

    public final boolean isAdded() {
        return activity != null && added;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isVisible() {
        return isAdded() && !hidden && view != null && view.getWindowToken() != null
                && view.getVisibility() == View.VISIBLE;
    }

    public final void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * A detached fragment fails here with a NullPointerException, where the support library throws
     * IllegalStateException.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }
}
