/*
 * Puts the effect panel's drawable thumbnails into OverlayAdapter's picture list and handles the
 * selection itself. Each drawable id becomes a StickerItem, and the first item is selected at
 * construction. A tap first moves the selection, then calls the optional select listener, then the
 * required change listener, so both already see the new selection. Cells are squares of the given
 * size, and their background colours are resolved from colour resources when each holder is
 * created.
 */
package com.fennolor.art.studio.adapter;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

/** The effect panel's picture list (drawable thumbs); a tap selects the item, then tells both listeners. */
public class EffectListAdapter extends OverlayAdapter {
    public interface OnItemChangeListener {
        void onItemChanged(int position);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /** Positions above it are locked (see EffectUtils.fastMode). */
    public int freeLimit;
    private final int normalColorRes;
    private final int selectedColorRes;
    private OnItemSelectListener selectListener;

    public EffectListAdapter(int[] thumbs, final OnItemChangeListener changeListener, int normalColorRes, int selectedColorRes,
                             int freeLimit, int itemSize) {
        // No none cell is set here, so cell positions equal indexes into thumbs.
        super(items(thumbs), null, R.layout.item_overlay_pattern);
        this.normalColorRes = normalColorRes;
        this.selectedColorRes = selectedColorRes;
        this.freeLimit = freeLimit;
        // OverlayAdapter sizes each new cell as an itemSize square when it is above 0.
        this.itemSize = itemSize;
        // Starts with the first thumbnail highlighted.
        setSelectedPosition(0);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                setSelectedIndex(position);
                if (selectListener != null) {
                    selectListener.onItemSelected(position);
                }
                // changeListener is called without a null check, so the constructor needs a
                // non-null one.
                changeListener.onItemChanged(position);
            }
        });
    }

    private static List<StickerItem> items(int[] thumbs) {
        List<StickerItem> list = new ArrayList<>();
        for (int id : thumbs) {
            list.add(new StickerItem(id));
        }
        return list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The colour resource ids need a Context, which first exists here; setting both colours
        // for every holder is cheap, and the colours take effect as rows bind.
        setColors(ContextCompat.getColor(parent.getContext(), normalColorRes), ContextCompat.getColor(parent.getContext(), selectedColorRes));
        return super.onCreateViewHolder(parent, viewType);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }

    public int getSelectedIndex() {
        return getSelectedPosition();
    }
}
