package com.fennolor.art.studio.helper.picker;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.util.UriUtils;

/** Takes the file path of an image the gallery returned and tells its callback. */
public class ImagePicker {
    private final Activity activity;
    private PickCallback callback;
    public String imagePath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PickCallback callback) {
        this.callback = callback;
    }

    /** Sets {@link #imagePath} from the result; a result without a readable image only says so. */
    public void handleResult(Intent data) {
        // An empty result, a result without a URI, or a URI that UriUtils cannot resolve all give
        // null.
        imagePath = data == null || data.getData() == null ? null : UriUtils.getPath(activity, data.getData());
        // A failed pick also clears imagePath, so an earlier path does not remain.
        if (imagePath == null) {
            Toast.makeText(activity, R.string.invalid_image, Toast.LENGTH_SHORT).show();
        } else if (callback != null) {
            // The callback gets no argument; it reads imagePath.
            callback.onImagePicked();
        }
    }

    public interface PickCallback {
        void onImagePicked();
    }
}
