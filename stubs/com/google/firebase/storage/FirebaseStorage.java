// Stand-in for Firebase Storage, the community server's file store: an upload is copied into a folder on this
// device and its download URL is that copy's file:// URL, reported on the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private final File root = new File(System.getProperty("java.io.tmpdir"), "community-storage");

    public interface UploadListener {
        void onSuccess(String downloadUrl);

        void onFailure(Exception e);
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Stores the file:// uri's file under path (replacing what was there). */
    public void putFile(String path, Uri file, final UploadListener listener) {
        final File target = new File(root, path);
        Exception error = null;
        target.getParentFile().mkdirs();
        // Copies on the calling thread before returning, unlike Firebase Storage, which uploads in
        // the background.
        try (InputStream in = new FileInputStream(file.getPath()); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onSuccess(Uri.fromFile(target).toString());
                } else {
                    listener.onFailure(failure);
                }
            }
        });
    }
}
