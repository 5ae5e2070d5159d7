// Stand-in for the Android support library's AlertDialog: only its Builder is used, which hands every setting on to the platform AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private AlertDialog() {
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** setPositiveButton */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** setTitle */
        public Builder b(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** setCancelable */
        public Builder a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** setMessage */
        public Builder a(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        /** show */
        public android.app.AlertDialog c() {
            return builder.show();
        }
    }
}
