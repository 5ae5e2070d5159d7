// Stand-in for the Android support library's FragmentTransaction: records add/remove/hide/show and runs them synchronously on commit.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        // Adding a fragment twice lists it twice here; the support library throws
        // IllegalStateException.
        ops.add(() -> manager.add(fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> manager.setHidden(fragment, false));
        return this;
    }

    /** Runs the operations now, in order; returns -1 as there is no back stack. */
    public int commit() {
        for (Runnable op : ops) {
            op.run();
        }
        ops.clear();
        return -1;
    }

    /** No state is saved here, so this is commit. */
    public int commitAllowingStateLoss() {
        return commit();
    }
}
