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

    // Lifecycle hooks. Where a hook has two names, the manager calls the real name, whose default calls
    // the short name, so a subclass may override either; the others the manager calls by the short name.
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
    }

    public void c(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void b(Bundle savedInstanceState) {
    }

    public void T() {
    }

    public void onResume() {
        S();
    }

    public void S() {
    }

    public void R() {
    }

    public void P() {
    }

    public void Q() {
    }

    /** Fragment state is neither saved nor restored here, so this hook is never called. */
    public void e(Bundle outState) {
    }

    /** Receives the result of {@link #startActivityForResult} (routed by FragmentActivity). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentActivity c() {
        return getActivity();
    }

    /** getView */
    public final View A() {
        return view;
    }

    /** getContext */
    public final Context j() {
        return activity;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    public final Resources u() {
        return getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String b(int resId) {
        return getString(resId);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Bundle h() {
        return getArguments();
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final void m(Bundle args) {
        setArguments(args);
    }

    /** setRetainInstance: fragments are never recreated here, so there is nothing to retain. */
    public final void h(boolean retain) {
    }

    public final boolean isAdded() {
        return activity != null && added;
    }

    public final boolean D() {
        return isAdded();
    }

    public final boolean E() {
        return hidden;
    }

    /** isVisible */
    public final boolean L() {
        return isAdded() && !hidden && view != null && view.getWindowToken() != null
                && view.getVisibility() == View.VISIBLE;
    }

    /** startActivity */
    public final void a(Intent intent) {
        activity.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }
}
