package com.fennolor.art.studio.adapter.pattern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.data.StickerRepository;
import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.PackRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame list: the built-in frames (pack "_default_frame"), then one cell per downloaded frame
 * pack, which opens that pack's frames in the colour container in place of the pattern container.
 * A picked frame is decoded and handed to the listener; "none" hands null.
 */
public class PatternAdapter {
    /**
     * Pack id that selectPattern(String, int) treats the same as null: the built-in frames.
     */
    private static final String DEFAULT_PACK = "_default_frame";

    public interface OnPatternListener {
        void onPatternSelected(int selectedPos, Bitmap bitmap);

        void onPatternPosition(int selectedPos);

        void onOpenShop();

        void onPatternBitmap(Bitmap bitmap);
    }

    /**
     * The adapter to show in the pattern list. It is null until init runs, and each init replaces
     * it.
     */
    public RecyclerView.Adapter adapter;
    /** The last frame handed out. */
    public Bitmap frameBitmap;
    private final Context context;
    private final OnPatternListener listener;
    private final LinearLayout patternContainer;
    private final LinearLayout colorContainer;
    private final RecyclerView colorRecycler;
    private final List<StickerItem> patterns = new ArrayList<>();
    /** Per pattern: null for a built-in frame, the pack id for a downloaded pack. */
    private final List<String> packIds = new ArrayList<>();
    private OverlayAdapter patternCells;
    private OverlayAdapter packCells;
    /**
     * This is 1 when a "none" cell leads the list, else 0. The rule is cell = pattern index +
     * offset.
     */
    private int offset;
    private int normalColor;
    private int selectedColor;

    public PatternAdapter(Context context, OnPatternListener listener, LinearLayout patternContainer, LinearLayout colorContainer,
                          RecyclerView colorRecycler, int normalColor, int selectedColor) {
        this.context = context;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    /** Builds the list; withNone puts a "no frame" cell first (pattern positions do not count it). */
    public void init(Context context, int normalColor, int selectedColor, boolean withNone) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        patterns.clear();
        packIds.clear();
        for (StickerItem item : StickerRepository.fromArray(context, R.array.default_frames)) {
            patterns.add(item);
            // Null marks a built-in frame. countBuiltIn relies on every null coming before the
            // first pack id.
            packIds.add(null);
        }
        for (String id : PackRepository.getDownloadedPacks(context, true)) {
            List<StickerItem> frames = StickerRepository.packItems(context, id);
            // A pack with no frames gets no cell, so patterns and packIds stay the same length and
            // index for index.
            if (!frames.isEmpty()) {
                // The pack's cell shows its first frame.
                patterns.add(frames.get(0));
                packIds.add(id);
            }
        }
        offset = withNone ? 1 : 0;
        patternCells = new OverlayAdapter(patterns, context, R.layout.item_overlay_pattern);
        patternCells.setShowNone(withNone);
        patternCells.setColors(normalColor, selectedColor);
        patternCells.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                selectCell(position, 0);
            }
        });
        adapter = patternCells;
    }

    /**
     * Opens the downloaded frame pack and picks its first frame; a catalogue pack not on the device goes
     * through the shop (2312) first.
     */
    public void selectPattern(String packId) {
        // A pack that is not downloaded, or was skipped in init for having no frames, is not found
        // here and goes to the shop.
        int index = packIds.indexOf(packId);
        if (index >= 0) {
            selectCell(index + offset, 0);
        } else {
            // The context given to the constructor must be an Activity for this cast.
            ShopActivity.downloadPack((Activity) context, packId, true, 2312);
        }
    }

    /** A built-in frame by its index in default_frames (the first when out of range), or a frame of a downloaded pack. */
    public void selectPattern(String packId, int frameIndex) {
        if (packId == null || DEFAULT_PACK.equals(packId)) {
            int builtIn = countBuiltIn();
            // Example: with the "none" cell and 5 built-in frames, frameIndex 7 is out of range
            // and picks cell 1, the first built-in frame.
            selectCell((frameIndex >= 0 && frameIndex < builtIn ? frameIndex : 0) + offset, 0);
        } else {
            int index = packIds.indexOf(packId);
            if (index >= 0) {
                selectCell(index + offset, frameIndex);
            }
        }
    }

    private int countBuiltIn() {
        int n = 0;
        // Built-in frames lead the list, so their count is the run of null ids at its start.
        while (n < packIds.size() && packIds.get(n) == null) {
            n++;
        }
        return n;
    }

    /** Picks the pattern at position unless it is the current one. */
    public void selectPosition(int currentIndex, int position) {
        // Position is a pattern index, which does not count the "none" cell. Adding offset turns
        // it into a cell.
        if (currentIndex != position && position >= 0 && position < patterns.size()) {
            selectCell(position + offset, 0);
        }
    }

    private void selectCell(int cell, int frameIndex) {
        patternCells.setSelectedPosition(cell);
        // Example: with offset 1, cell 0 is "none" (pattern -1) and cell 3 is pattern 2.
        int pattern = cell - offset;
        if (pattern < 0) {
            // For "none", the listener hears position -1 and a null bitmap.
            deliver(-1, null);
        } else if (packIds.get(pattern) == null) {
            deliver(pattern, ImageLoader.decodeResource(context.getResources(), patterns.get(pattern).resId, -1));
        } else {
            openPack(pattern, frameIndex);
        }
    }

    private void openPack(final int pattern, int frameIndex) {
        // The pack's frames are read again each time it opens.
        final List<StickerItem> frames = StickerRepository.packItems(context, packIds.get(pattern));
        // A new adapter is made per opened pack. Its clicks report the pack's cell as the
        // position, not the frame's index.
        packCells = new OverlayAdapter(frames, context, R.layout.item_overlay_pattern);
        packCells.setColors(normalColor, selectedColor);
        packCells.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                packCells.setSelectedPosition(position);
                deliver(pattern, ImageLoader.decodeFile(item.path, -1));
            }
        });
        colorRecycler.setAdapter(packCells);
        colorContainer.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the pattern list's space in the layout.
        patternContainer.setVisibility(View.INVISIBLE);
        // A frameIndex out of range falls back to the pack's first frame.
        int index = frameIndex >= 0 && frameIndex < frames.size() ? frameIndex : 0;
        packCells.setSelectedPosition(index);
        deliver(pattern, ImageLoader.decodeFile(frames.get(index).path, -1));
    }

    private void deliver(int pattern, Bitmap bitmap) {
        // Set before the listener runs, so the listener already reads the new frameBitmap.
        frameBitmap = bitmap;
        listener.onPatternSelected(pattern, bitmap);
    }
}
