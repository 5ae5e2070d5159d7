package com.fennolor.art.studio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cas.winter.photo.editor.R;

public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * Shows a message with a positive button (its listener may be null) and, when {@code showCancel}
     * is set, a cancel button that only closes the dialog. A null title shows none.
     */
    public static void showDialog(Context context, String title, String message, String positiveText,
                                  boolean cancelable, boolean showCancel, DialogInterface.OnClickListener onPositive) {
        // The context must be able to show a window, such as an Activity. With cancelable false,
        // back and outside taps leave it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onPositive);
        // A null listener means this button only dismisses the dialog.
        if (showCancel) {
            builder.setNegativeButton(R.string.negative_dialog_button, null);
        }
        builder.show();
    }
}
