// Stand-in for the data binding library's ViewDataBinding: finds a layout's bound views by tag and id, and runs a binding's executeBindings on the main thread when a rebind is requested.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View root;
    private boolean rebindPending;

    /**
     * The component and field count are dropped in this stub; the library keeps both, for adapters
     * and for observed fields.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Posts one executeBindings() to the main thread, however often it is asked before that runs. */
    protected void requestRebind() {
        if (rebindPending) {
            return;
        }
        rebindPending = true;
        handler.post(() -> {
            rebindPending = false;
            executeBindings();
        });
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Slot N gets the view tagged "layout/<name>_N" (the root, N = 0) or "binding_N", else the view
     * whose id viewsWithIds maps to N. Included layouts are not supported.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index;
        if (tag instanceof String && (((String) tag).startsWith("layout") || ((String) tag).startsWith("binding_"))) {
            index = Integer.parseInt(((String) tag).substring(((String) tag).lastIndexOf('_') + 1));
        } else {
            index = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Never filled: the bindings here have no included layouts and pass null. */
    public static class IncludedLayouts {
    }
}
