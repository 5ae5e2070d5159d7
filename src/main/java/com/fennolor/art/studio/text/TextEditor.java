/*
 * Manages the text input fragment under one tag, creating it or rebinding it to the container and
 * an optional text being edited. Its result then adds, changes or removes a TextStickerView. Every
 * decoration is added with the shared selection listener. Saving turns the container's children
 * into a list of bundles holding each matrix and the text or sticker fields. Restoring rebuilds
 * them in the same order, so the stacking order survives.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.StaticLayout;
import android.view.View;
import android.widget.FrameLayout;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerManager;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Adds texts to the sticker container through its input fragment, and saves and restores every
 * decoration (texts and stickers) of the container.
 */
public class TextEditor {
    private static final String TAG = "frame_text_editor";
    /**
     * Key of the list in the saved Bundle; restoreInstanceState does nothing when it is absent.
     */
    private static final String KEY = "frame_decorations";
    private static final String FONT = "fonts/impact.ttf";
    private Bitmap removeIcon;
    private Bitmap scaleIcon;

    public void showTextEditor(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        open(activity, container, fragmentContainerId, null);
    }

    void open(FragmentActivity activity, FrameLayout container, int fragmentContainerId, TextStickerView target) {
        // The fragment manager may still hold the fragment, so it is reused and rebound instead of
        // being added a second time under the same tag.
        TextInputFragment f = find(activity);
        if (f == null) {
            f = new TextInputFragment();
            f.bind(this, container, fragmentContainerId, target);
            activity.getSupportFragmentManager().beginTransaction().add(fragmentContainerId, f, TAG).commit();
        } else {
            f.bind(this, container, fragmentContainerId, target);
        }
        // Bringing the fragment container to the front puts the input above the decorations in
        // their shared parent.
        activity.findViewById(fragmentContainerId).bringToFront();
    }

    private static TextInputFragment find(FragmentActivity activity) {
        return (TextInputFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /** Done: a new text is added in the middle of the screen, an edited one takes the text (empty removes it). */
    void apply(TextInputFragment f, String value) {
        FragmentActivity activity = f.getActivity();
        if (f.target != null) {
            // Input that is only whitespace counts as empty: an edited text is removed, and no new
            // text is added.
            if (value.trim().isEmpty()) {
                f.container.removeView(f.target);
            } else {
                f.target.getTextData().text = value;
                f.target.invalidate();
            }
        } else if (!value.trim().isEmpty()) {
            MemeText text = new MemeText(activity.getResources().getDimension(R.dimen.frame_make_meme));
            text.setFont(FONT, activity);
            text.text = value;
            // An x of -1 centres the text horizontally, and y puts its first baseline at half the
            // screen height.
            addText(activity, f.container, text, f.containerId, -1, activity.getResources().getDisplayMetrics().heightPixels / 2f);
        }
        closeEditor(activity);
    }

    /** Closes the editor when it shows; true if it did. */
    public boolean onBackPressed(FragmentActivity activity) {
        TextInputFragment f = find(activity);
        // Only an editor that is showing consumes the back press. One that is attached but not
        // visible is left in place, and the method returns false.
        return f != null && f.isVisible() && closeEditor(activity);
    }

    /** Removes the editor if it is there at all; true if it was. */
    public boolean closeEditor(FragmentActivity activity) {
        TextInputFragment f = find(activity);
        if (f == null) {
            return false;
        }
        // The keyboard is hidden before the fragment goes, while the activity still has the input
        // focus.
        DisplayUtils.hideKeyboard(activity);
        activity.getSupportFragmentManager().beginTransaction().remove(f).commit();
        return true;
    }

    /** Deselects every decoration; true if one was selected. */
    public static boolean clearSelection(FrameLayout container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).isViewSelected()) {
                ((DecorateView) child).setViewSelected(false);
                any = true;
            }
        }
        return any;
    }

    /** An editor the fragment manager brought back is tied to this editor and container again. */
    public void restoreViews(FragmentActivity activity, FrameLayout container, int fragmentContainerId) {
        TextInputFragment f = find(activity);
        if (f != null) {
            // A null target makes a restored editor add a new text when done, not edit an existing
            // one.
            f.bind(this, container, fragmentContainerId, null);
        }
    }

    /** Places the text with its first baseline at y, its left at x (-1 centres it on the screen). */
    public void addText(FragmentActivity activity, FrameLayout container, MemeText text, int fragmentContainerId, float x, float y) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The layout is as wide as the text needs, capped at the screen width, so longer text
        // wraps into more lines.
        StaticLayout l = text.layout(width);
        text.matrix.reset();
        // Example: on a 1080-pixel screen, a 400-pixel-wide text with x = -1 moves right by 340.
        // Moving up by the first baseline puts that baseline at y.
        text.matrix.postTranslate(x < 0 ? (width - l.getWidth()) / 2f : x, y - l.getLineBaseline(0));
        add(activity, container, textView(activity, text, fragmentContainerId));
    }

    private TextStickerView textView(Context context, MemeText text, int fragmentContainerId) {
        icons(context);
        TextStickerView view = new TextStickerView(context, text, removeIcon, scaleIcon);
        view.setEditor(this, fragmentContainerId);
        return view;
    }

    private void icons(Context context) {
        // The icons are decoded once and shared by every decoration this editor creates; a null
        // remove icon stands for both being unloaded.
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.remove_text);
            scaleIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.scale_text);
        }
    }

    private static void add(Context context, FrameLayout container, DecorateView view) {
        // Each view gets a selection listener bound to this container, which also makes it
        // StickerManager's container for back handling.
        view.setTextAndStickerSelectedListner(StickerManager.getSelectionListener(container));
        container.addView(view);
    }

    /** Draws the text at the canvas origin: an outline pass, then the fill. */
    public static void drawText(Canvas canvas, MemeText text, int screenWidth) {
        StaticLayout l = text.layout(screenWidth);
        Paint p = text.paint;
        int color = p.getColor();
        p.setStyle(Paint.Style.STROKE);
        // The outline is a tenth of the text size wide, e.g. 6 pixels for 60-pixel text. Drawing
        // the fill after it covers the inner half of the stroke.
        p.setStrokeWidth(p.getTextSize() / 10f);
        p.setColor(Color.BLACK);
        l.draw(canvas);
        p.setStyle(Paint.Style.FILL);
        // The fill colour is put back after the black outline pass because the same paint stays in
        // the MemeText; the style is left at FILL.
        p.setColor(color);
        l.draw(canvas);
    }

    /** Every decoration of the container, in order; an erased sticker's picture goes to a cache file. */
    public void saveInstanceState(Bundle out, FrameLayout container, Matrix m) {
        ArrayList<Bundle> list = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Bundle b = new Bundle();
            float[] values = new float[9];
            if (child instanceof TextStickerView) {
                MemeText t = ((TextStickerView) child).getTextData();
                t.getMatrix().getValues(values);
                b.putString("text", t.text);
                b.putFloat("size", t.paint.getTextSize());
                b.putString("font", t.font);
            } else if (child instanceof StickerView) {
                StickerView s = (StickerView) child;
                StickerData d = s.getStickerData();
                d.getMatrix().getValues(values);
                b.putInt("res", s.resId);
                // A sticker whose bitmap object is no longer the decoded one is written to a cache
                // file, and that path is saved. Otherwise the sticker's own path is saved, which
                // is null for a drawable sticker. If writing fails, the path is null and restore
                // falls back to the resource id.
                b.putString("path", s.stickerBitmap != s.original ? cache(container.getContext(), s.stickerBitmap, i) : s.path);
                b.putInt("alpha", s.getBitmapAlpha());
                b.putFloat("x", d.xOffset);
                b.putFloat("y", d.yOffset);
            } else {
                // Children that are neither texts nor stickers are not saved.
                continue;
            }
            b.putFloatArray("matrix", values);
            list.add(b);
        }
        out.putParcelableArrayList(KEY, list);
    }

    private static String cache(Context context, Bitmap bitmap, int index) {
        // Putting the time and the child index in the name keeps files from one save apart, and
        // apart from earlier saves.
        File file = new File(context.getCacheDir(), "stickers/" + System.currentTimeMillis() + "_" + index + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    /** Replaces the container's decorations with the saved ones; m (may be null) is applied on top. */
    public void restoreInstanceState(FragmentActivity activity, Bundle state, FrameLayout container, int fragmentContainerId, Matrix m) {
        ArrayList<Bundle> list = state.getParcelableArrayList(KEY);
        if (list == null) {
            return;
        }
        // Existing children are removed first, so a restore replaces them instead of adding
        // duplicates.
        container.removeAllViews();
        icons(activity);
        for (Bundle b : list) {
            TransformMatrix matrix = new TransformMatrix();
            matrix.setValues(b.getFloatArray("matrix"));
            if (m != null) {
                // postConcat applies m after the saved placement, in screen coordinates.
                matrix.postConcat(m);
            }
            if (b.containsKey("text")) {
                MemeText t = new MemeText(b.getFloat("size"));
                // Without a saved font, the paint keeps its default typeface.
                if (b.getString("font") != null) {
                    t.setFont(b.getString("font"), activity);
                }
                t.text = b.getString("text");
                t.matrix.set(matrix);
                add(activity, container, textView(activity, t, fragmentContainerId));
                continue;
            }
            String path = b.getString("path");
            int res = b.getInt("res");
            // A saved path, including a cache file, takes precedence over the resource id.
            Bitmap bitmap = path != null ? ImageLoader.decodeFile(path, -1) : ImageLoader.decodeResource(activity.getResources(), res, -1);
            if (bitmap == null) {
                // A sticker whose picture cannot be decoded is dropped, and the remaining entries
                // are still restored.
                continue;
            }
            StickerData d = new StickerData();
            d.xOffset = b.getFloat("x");
            d.yOffset = b.getFloat("y");
            d.getMatrix().set(matrix);
            // The decoded bitmap becomes the new original, so on the next save a cached picture is
            // saved by its path and not written again unless it is erased anew.
            StickerView s = new StickerView(activity, bitmap, d, removeIcon, scaleIcon, res, path);
            s.setBitmapAlpha(b.getInt("alpha"));
            add(activity, container, s);
        }
    }
}
