package com.fennolor.art.studio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.data.MediaItem;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.model.Pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Small helpers for screens, files and images shared by every part of the app. */
public final class DisplayUtils {
    /**
     * Path in the app's assets; the font is loaded once and kept in titleFont for the process.
     */
    private static final String TITLE_FONT = "fonts/impact.ttf";
    private static Typeface titleFont;

    private DisplayUtils() {
    }

    /**
     * Also false when the connectivity service is unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The catalogue's packs (model.Pack) as home-strip items. */
    public static List<MediaItem> toMediaItems(List<Pack> packs) {
        List<MediaItem> items = new ArrayList<>();
        // Keeps the catalogue's order, one item per pack.
        for (Pack pack : packs) {
            items.add(new MediaItem(pack.type, pack.id, pack.name, pack.thumb));
        }
        return items;
    }

    /**
     * Longest side in px for {@code count} ARGB bitmaps held together: {@code nominal}, or less
     * when they would take more than an eighth of the heap.
     */
    public static int getMaxImageSize(Context context, int count, float nominal) {
        // Heap bytes over eight, shared by count, over 4 bytes per ARGB pixel gives pixels per
        // bitmap, and the root of that gives the side. E.g. a 256 MB heap with count 2: 33554432 /
        // 2 / 4 = 4194304 pixels, side 2048. A count below 1 counts as 1.
        double pixels = Runtime.getRuntime().maxMemory() / 8.0 / Math.max(1, count) / 4.0;
        return (int) Math.min(nominal, Math.sqrt(pixels));
    }

    /** Target length of a saved image's longer side. */
    public static int getSaveSize(Context context, float nominal) {
        return getMaxImageSize(context, 1, nominal);
    }

    /** Frees what the home screen no longer needs before the editor decodes a full-size photo. */
    public static void prepareForEditing(Context context) {
        // Only a hint to the runtime; it may collect nothing.
        System.gc();
    }

    /** Rotation in degrees written in the image's EXIF data (0 when none or no path). */
    public static int getImageOrientation(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        // Flipped and transposed orientations also give 0. An unreadable file throws IOException.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** A file {@code prefix + name} in the folder {@code subDir} of the app cache (created if needed). */
    public static File createTempImageFile(String name, Context context, String subDir, String prefix) {
        // The same name returns the same file, so a later write replaces the earlier content.
        File dir = new File(context.getCacheDir(), subDir);
        dir.mkdirs();
        return new File(dir, prefix + name);
    }

    /** {@code plain}: a file:// uri; otherwise the content:// uri other apps may be granted. */
    public static Uri getFileUri(Context context, File file, boolean plain) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // in one of its paths, or getUriForFile throws IllegalArgumentException.
        return plain ? Uri.fromFile(file)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void applyTitleFont(Context context, TextView view) {
        applyFont(context, view);
    }

    /** Sets the title typeface. */
    public static void applyFont(Context context, TextView view) {
        // The first caller's context loads the font; later calls reuse it.
        if (titleFont == null) {
            titleFont = Typeface.createFromAsset(context.getAssets(), TITLE_FONT);
        }
        view.setTypeface(titleFont);
    }

    /** Opens the app's store page: the store app if installed, otherwise the web page. */
    public static void openRatePage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // With no app for market: links, startActivity throws and the web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /** Colours the track and thumb in the app's accent. */
    public static void tintSeekBar(Context context, SeekBar seekBar) {
        int color = ContextCompat.getColor(context, R.color.red_main);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Height in px of the system navigation bar below the content (0 when there is none). */
    public static int getBottomInset(Context context) {
        // Looked up by name among the platform's resources; 0 when that resource is missing.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** Records each frame the user applies. */
    public static void onFrameChanged(Context context) {
        Analytics.logEvent(context, "Frame-Changed");
    }

    public static int dpToPx(Context context, int dp) {
        // E.g. 3 dp at density 2.625 is 7.875, rounded to 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the window's root view, so this works when nothing has focus.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True when the file is a readable image of the expected kind (GIF or not); otherwise says so. */
    public static boolean isPostImageValid(File file, Activity activity, boolean isGif) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header (sizes and MIME type) without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        // The kind must match both ways: a PNG with isGif set fails, and so does a GIF without it.
        // Sizes of 0 or less mean the decode failed.
        boolean valid = o.outWidth > 0 && o.outHeight > 0 && isGif == "image/gif".equals(o.outMimeType);
        // invalid shows the toast and returns false.
        return valid || invalid(activity);
    }

    /** True when the uri points at a readable image; otherwise says so. */
    public static boolean isImageUriValid(Uri uri, Activity activity) {
        // A null uri, a stream that cannot be opened and one that cannot be decoded all end in the
        // toast and false.
        if (uri != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                if (o.outWidth > 0 && o.outHeight > 0) {
                    return true;
                }
            } catch (IOException | RuntimeException e) {
                // not readable: reported below
            }
        }
        return invalid(activity);
    }

    private static boolean invalid(Activity activity) {
        Toast.makeText(activity, R.string.invalid_image, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Moves the file into {@code folder} (a path ending with a separator), keeping its name. */
    public static boolean moveFile(File file, String folder) {
        // folder is joined as text, so it must end with a separator.
        File target = new File(folder + file.getName());
        // Rename is tried first. It fails across file systems, and then the content is copied and
        // the source deleted.
        if (target.equals(file) || file.renameTo(target)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        // After a good copy, the result is whether the source could be deleted.
        return file.delete();
    }

    /** Download status text, e.g. "0.5 / 2.0 MB" (in KB below 1 MB); just the amount when the total is unknown. */
    public static String formatProgress(float written, float total) {
        // KB while the larger of the two values is below 1 MB, else MB. E.g. 524288 of 2097152
        // gives "0.5 / 2.0 MB"; 307200 with total 0 gives "300.0 KB". Locale.US keeps the decimal
        // point a dot in every language.
        float unit = Math.max(written, total) < 1024f * 1024f ? 1024f : 1024f * 1024f;
        return (total > 0 ? String.format(Locale.US, "%.1f / %.1f", written / unit, total / unit)
                : String.format(Locale.US, "%.1f", written / unit)) + (unit == 1024f ? " KB" : " MB");
    }
}
