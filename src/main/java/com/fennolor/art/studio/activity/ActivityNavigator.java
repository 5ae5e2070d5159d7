package com.fennolor.art.studio.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import permission.request.PermissionCallback;

/**
 * MainActivity's permission dispatcher: the gallery pick, the collection and the collage need
 * storage (image) access. Granted, they run at once; otherwise the access is asked for (after a
 * rationale dialog when the system says one is due) and they run when it is granted.
 */
final class ActivityNavigator {
    /**
     * handlePermissionResult ignores results under any other request code.
     */
    static final int REQUEST_STORAGE = 7;

    /** What runs once access is granted; null when nothing waits. */
    private static Action pending;

    private ActivityNavigator() {
    }

    private interface Action {
        void run(MainActivity a);
    }

    static String storagePermission() {
        // From Android 13 (TIRAMISU) image access has its own media permission; older versions use
        // the general storage read permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /** Picks an image from the gallery; its result comes back under {@code requestCode}. */
    static void openImagePicker(MainActivity a, final int requestCode) {
        withStorage(a, new Action() {
            @Override
            public void run(MainActivity a) {
                a.pickImageFromGallery(requestCode);
            }
        }, false);
    }

    static void openCollection(MainActivity a) {
        withStorage(a, new Action() {
            @Override
            public void run(MainActivity a) {
                a.openGallery();
            }
        }, false);
    }

    static void openCollageWithPermissionCheck(MainActivity a, final boolean isFromInstall, final boolean fromFrame,
                                               final boolean shouldAddAnalytics) {
        withStorage(a, new Action() {
            @Override
            public void run(MainActivity a) {
                a.openCollage(isFromInstall, fromFrame, shouldAddAnalytics);
            }
        }, true);
    }

    private static void withStorage(final MainActivity a, Action action, boolean callbackRationale) {
        String permission = storagePermission();
        // Below Android 6 (M) permissions are granted at install and there is no runtime check, so
        // the action runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || a.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            action.run(a);
            return;
        }
        // Only one action waits at a time: a second request before the answer replaces the first,
        // and only the latest runs.
        pending = action;
        // When no rationale is due, the system prompt is shown directly.
        if (!a.shouldShowRequestPermissionRationale(permission)) {
            a.requestPermissions(new String[]{permission}, REQUEST_STORAGE);
            return;
        }
        PermissionCallback rationale = new PermissionCallback() {
            @Override
            public void onAccept() {
                // This asks again for the same permission that was checked above.
                a.requestPermissions(new String[]{storagePermission()}, REQUEST_STORAGE);
            }

            @Override
            public void cancel() {
                pending = null;
            }
        };
        // The collage path shows the rationale through the callback variant; the picker and the
        // collection use the dialog.
        if (callbackRationale) {
            a.requestPermissionWithCallback(rationale);
        } else {
            a.requestPermissionWithDialog(rationale);
        }
    }

    /** Runs the waiting action when the storage request was granted; drops it otherwise. */
    static void handlePermissionResult(MainActivity a, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        Action action = pending;
        // Cleared before running, so one result runs the action at most once. A denied request, or
        // an empty result array, drops it.
        pending = null;
        if (action != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            action.run(a);
        }
    }
}
