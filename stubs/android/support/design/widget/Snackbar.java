// Stand-in for the Android design library's Snackbar: a bar with a message and an optional action button at the bottom of the window's content, removed after its duration or when the action is tapped.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::dismiss;
    private final FrameLayout parent;
    private final LinearLayout bar;
    private final Button action;
    private final int duration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        Context context = parent.getContext();
        this.parent = parent;
        this.duration = duration;
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(2 * pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        action.setVisibility(View.GONE);
        bar.addView(action);
    }

    /** The bar goes into the window's content FrameLayout, or the topmost FrameLayout above the view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (FrameLayout) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        return new Snackbar(parent, text, duration);
    }

    /** Tapping the action runs the listener and dismisses the bar. */
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public View getView() {
        return bar;
    }

    public void show() {
        if (bar.getParent() == null) {
            parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        handler.removeCallbacks(hide);
        // Duration is used as milliseconds here. The library's LENGTH_ constants are zero or
        // negative, so in this stub the bar goes at the next loop turn, not after a timed or
        // indefinite wait.
        handler.postDelayed(hide, duration);
    }

    private void dismiss() {
        handler.removeCallbacks(hide);
        parent.removeView(bar);
    }
}
