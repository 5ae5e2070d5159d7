// Stand-in for the Android support library's FragmentManager: keeps an activity's added fragments and moves each through its lifecycle up to the activity's own state.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<>();
    /** The activity's state in Fragment.state terms. */
    private int state;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : added) {
            if (tag != null && tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    void add(Fragment f, int containerId, String tag) {
        f.containerId = containerId;
        f.tag = tag;
        f.added = true;
        added.add(f);
        moveTo(f, state);
    }

    void remove(Fragment f) {
        added.remove(f);
        f.added = false;
        moveTo(f, 0);
    }

    void setHidden(Fragment f, boolean hidden) {
        f.hidden = hidden;
        if (f.view != null) {
            f.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added)) {
            moveTo(f, newState);
        }
    }

    private void moveTo(Fragment f, int target) {
        while (f.state < target && f.added) {
            f.state++;
            if (f.state == 1) {
                create(f);
            } else if (f.state == 2) {
                f.onStart();
            } else {
                f.onResume();
            }
        }
        // Going down calls no onStop and no onDestroy, unlike the support library, which calls
        // onStop on leaving the started state and onDestroy between onDestroyView and onDetach.
        while (f.state > target) {
            if (f.state == 3) {
                f.onPause();
            } else if (f.state == 1) {
                destroy(f);
            }
            f.state--;
        }
    }

    private void create(Fragment f) {
        f.activity = activity;
        f.onAttach(activity);
        f.onCreate(null);
        f.container = (ViewGroup) activity.findViewById(f.containerId);
        // onViewCreated is never called here, unlike the support library, which calls it right
        // after onCreateView returns a view.
        f.view = f.onCreateView(activity.getLayoutInflater(), f.container, null);
        if (f.view != null) {
            if (f.hidden) {
                f.view.setVisibility(View.GONE);
            }
            f.container.addView(f.view);
        }
        f.onActivityCreated(null);
    }

    private void destroy(Fragment f) {
        f.onDestroyView();
        if (f.view != null) {
            f.container.removeView(f.view);
        }
        f.view = null;
        f.container = null;
        f.onDetach();
        f.activity = null;
    }
}
