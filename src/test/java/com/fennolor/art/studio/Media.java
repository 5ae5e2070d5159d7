/*
 * Serves a test-filled table of image rows as a content provider, with each row held as {id,
 * folder, path, orientation}. A query returns a MatrixCursor with the requested columns, holding
 * the rows whose path contains the selection argument, or else the row whose id matches the uri's
 * last segment. The call method stores its argument so a test can check which path was scanned.
 * Rows, the scanned path and the last cursor are static, so tests fill and read them directly, and
 * they persist between tests unless cleared.
 */
package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's MediaStore for tests: rows {id, folder, path, orientation}, "_data like ?" filtering by path and a row uri
 * by id; a scan request (call) records the scanned path.
 */
public class Media extends ContentProvider {
    /**
     * Each entry is indexed 0 id, 1 folder, 2 path, 3 orientation, matching the names list in
     * query.
     */
    public static final List<Object[]> rows = new ArrayList<>();
    public static String scanned;
    /** The latest cursor a query handed out. */
    public static Cursor cursor;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any method name counts as a scan; only the argument is kept.
        scanned = arg;
        return new Bundle();
    }

    @Override
    public Cursor query(Uri uri, String[] cols, String sel, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(cols);
        List<String> names = Arrays.asList("_id", "bucket_display_name", "_data", "orientation");
        for (Object[] r : rows) {
            if (args != null ? ((String) r[2]).contains(args[0].replace("%", "")) : uri.getLastPathSegment().equals("" + r[0])) {
                Object[] v = new Object[cols.length];
                // A requested column outside the four known names gets the folder string's
                // hashCode, so rows in the same folder share that value.
                for (int k = 0; k < cols.length; k++) v[k] = names.contains(cols[k]) ? r[names.indexOf(cols[k])] : r[1].hashCode();
                c.addRow(v);
            }
        }
        return cursor = c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
