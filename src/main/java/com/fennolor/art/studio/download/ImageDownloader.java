/*
 * Starts an asynchronous HTTP GET for a pack archive named after the pack. The response goes to a
 * FileDownloadHandler together with the target file and a wrapped callback. The wrapper passes
 * onFilesReady and onSuccess straight through, but empties and removes the folder before passing
 * on onFailure.
 */
package com.fennolor.art.studio.download;

import android.content.Context;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.ui.ProgressListener;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Downloads a pack archive from the pack server into a folder, where it is decrypted and unzipped. */
public class ImageDownloader {

    public interface DownloadCallback {
        void onFailure();

        void onFilesReady(List<String> files);

        void onSuccess();
    }

    final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public ImageDownloader(Context context) {
        this.context = context;
    }

    /** Fetches {@code <pack_server_url><name>.io} into {@code folder}; on failure the folder is removed. */
    public void download(String name, final File folder, ProgressListener progressListener,
            final DownloadCallback callback) {
        // The folder is created before the request so the archive file has a place to go; e.g.
        // name "x" gives folder/x.io.
        folder.mkdirs();
        File file = new File(folder, name + ".io");
        DownloadCallback cleanup = new DownloadCallback() {
            @Override
            public void onFailure() {
                File[] files = folder.listFiles();
                // listFiles gives null when the folder is missing or cannot be listed, and that is
                // treated as empty.
                for (File f : files == null ? new File[0] : files) {
                    f.delete();
                }
                // Only the folder's direct files are removed first, so the folder itself goes only
                // when nothing else is left in it.
                folder.delete();
                callback.onFailure();
            }

            @Override
            public void onFilesReady(List<String> files) {
                callback.onFilesReady(files);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        };
        String url = context.getString(R.string.pack_server_url) + name + ".io";
        client.get(context, url, new FileDownloadHandler(this, file, progressListener, new AtomicBoolean(),
                cleanup, file, context, name));
    }
}
