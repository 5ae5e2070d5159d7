/*
 * Builds a dialog in code with a label over a seek bar for one eraser setting. The bar runs from 0
 * to max minus min, and every value shown or passed on is the progress plus min. The label follows
 * the bar as it moves, the negative button only closes the dialog, and the positive button passes
 * the value to the listener.
 */
package com.fennolor.art.studio.sticker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cas.winter.photo.editor.R;

/** A dialog with a bar for the eraser's size or hardness; OK hands the value on. */
public final class ValueDialog {
    public enum Type {
        SIZE(1, 150, R.string.frame_size), HARDNESS(0, 50, R.string.frame_hardness);

        final int min;
        final int max;
        final int title;

        Type(int min, int max, int title) {
            this.min = min;
            this.max = max;
            this.title = title;
        }
    }

    public interface Listener {
        void onValueChanged(int value);
    }

    private ValueDialog() {
    }

    public static void show(Context context, final Type type, int currentValue, final Listener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        final TextView label = new TextView(context);
        final SeekBar bar = new SeekBar(context);
        // A SeekBar starts at 0, so the range is shifted. SIZE gets a bar of 0 to 149 for values 1
        // to 150, and HARDNESS a bar of 0 to 50.
        bar.setMax(type.max - type.min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(String.valueOf(progress + type.min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // currentValue is clamped into range. For SIZE, 200 becomes progress 149 (value 150), and
        // 0 gives -1, which is raised to progress 0 (value 1).
        bar.setProgress(Math.max(0, Math.min(type.max, currentValue) - type.min));
        // The label is set by hand because the change listener is not called when the progress
        // stays at its starting 0.
        label.setText(String.valueOf(bar.getProgress() + type.min));
        layout.addView(label);
        layout.addView(bar);
        new AlertDialog.Builder(context).setTitle(type.title).setView(layout)
                .setNegativeButton(R.string.negative_dialog_button, null)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value comes from the bar's progress at the moment the button is
                        // pressed, not from the label text.
                        listener.onValueChanged(bar.getProgress() + type.min);
                    }
                }).show();
    }
}
