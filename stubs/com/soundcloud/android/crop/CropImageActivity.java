// Stand-in for the android-crop screen: crops the centred aspect_x:aspect_y part of the image, no user dragging.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops at once, with no box for the user to move or resize, unlike android-crop; at aspect 4:3 a
 * 1000x600 image gives w = min(1000, 800) = 800, h = 600, from x = 100.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream stream = getContentResolver().openInputStream(in.getData())) {
                source = BitmapFactory.decodeStream(stream);
            }
            if (source == null) {
                throw new IOException("Cannot decode " + in.getData());
            }
            int ax = in.getIntExtra("aspect_x", 0);
            int ay = in.getIntExtra("aspect_y", 0);
            int w = source.getWidth();
            int h = source.getHeight();
            if (ax > 0 && ay > 0) {
                w = Math.min(w, h * ax / ay);
                h = w * ay / ax;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (IOException | RuntimeException e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra("error", e));
        }
        finish();
    }
}
