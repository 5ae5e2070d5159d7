package com.fennolor.art.studio.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import permission.request.PermissionRequest;

/**
 * Storage permission for the editor's save: saves at once when writing is allowed, otherwise asks
 * (after the rationale when one is due) and saves with the pending action once granted. From
 * Android 11 on, pictures go to shared storage without the permission.
 */
final class PermissionHelper {
    static final int REQUEST_SAVE = 21;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The save action to replay after the grant. Each new request overwrites it.
     */
    private static int pendingAction;

    private PermissionHelper() {
    }

    static void requestSave(final FrameEditorActivity target, int action) {
        // Android 11 is API level R; from there the save needs no permission, and below it the
        // write permission must already be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || target.checkSelfPermission(STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            target.saveImage(action);
            return;
        }
        pendingAction = action;
        if (target.shouldShowRequestPermissionRationale(STORAGE[0])) {
            target.showStorageRationale(new PermissionRequest() {
                @Override
                public void proceed() {
                    target.requestPermissions(STORAGE, REQUEST_SAVE);
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            target.requestPermissions(STORAGE, REQUEST_SAVE);
        }
    }

    static void onRequestPermissionsResult(FrameEditorActivity target, int requestCode, int[] grantResults) {
        // A denied request or an empty result array saves nothing.
        if (requestCode == REQUEST_SAVE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            target.saveImage(pendingAction);
        }
    }
}
