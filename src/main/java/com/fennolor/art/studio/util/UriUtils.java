package com.fennolor.art.studio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UriUtils {
    private UriUtils() {
    }

    /**
     * A file path for the uri: its own path for file uris; for content uris the provider's file
     * path, or else a copy of the content in the cache. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A null uri throws NullPointerException here.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // Some providers reject the DATA column by throwing. That is caught and the content is
        // copied instead.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0) {
                String path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // the provider has no data column: copied below
        }
        // Named from the uri's hash, so picking the same uri again overwrites the same copy.
        File copy = new File(context.getCacheDir(), "picked_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // When the provider gives no stream, there is no path.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            // Any read or write failure gives null.
            return null;
        }
    }
}
