/*
 * A RecyclerView adapter for a strip or grid of pictures, each shown in one cell with a highlight
 * for the selected cell and an optional download badge. Positions are cell positions: with
 * showNone, cell 0 is a made-up no_pattern_frame item and the real items are shifted by one. A
 * file item (type 2) is decoded from its path, and any other item shows its drawable resource.
 * Changing the selection rebinds every cell, and each bind records its view in a SparseArray so
 * that getItemView can return the cell last bound at a position.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.sticker.StickerItem;

import java.util.List;

/**
 * A strip or grid of pictures (StickerItems); the selected one is highlighted. With showNone a
 * first "none" cell (the no_pattern_frame picture) comes before the items.
 */
public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View badge;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.frame_item_image);
            badge = v.findViewById(R.id.frame_item_badge);
        }
    }

    private final List<StickerItem> items;
    private final int layout;
    /**
     * Maps each cell position to the view most recently bound there; a recycled view can still be
     * listed under its old position.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private boolean showNone;
    private boolean showDownload;
    /**
     * NO_POSITION highlights no cell until a selection is set.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private OnItemClickListener listener;
    int normalColor = Color.TRANSPARENT;
    int selectedColor = 0xFFF44336;
    /**
     * 0 keeps the layout's own size; subclasses set it to make square cells.
     */
    int itemSize;

    public OverlayAdapter(List<StickerItem> items, Context context, int itemLayout) {
        this.items = items;
        layout = itemLayout;
    }

    public void setShowNone(boolean show) {
        showNone = show;
    }

    /** Marks the items that come from downloaded files. */
    public void setShowDownload(boolean show) {
        showDownload = show;
    }

    public void setColors(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Notifies a full data change because the old highlighted cell needs rebinding too.
        notifyDataSetChanged();
    }

    /** The item at a cell position (the none cell is a no_pattern_frame item). */
    private StickerItem getItem(int position) {
        if (showNone) {
            // Example: showNone with 3 items gives 4 cells; cell 0 is a new no_pattern_frame item
            // and cell 2 is items.get(1).
            return position == 0 ? new StickerItem(R.drawable.no_pattern_frame) : items.get(position - 1);
        }
        return items.get(position);
    }

    /** The cell now showing that position, or null. */
    public View getItemView(int position) {
        return views.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (itemSize > 0) {
            // This replaces the inflated layout params with a plain itemSize square.
            v.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        }
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final StickerItem item = getItem(position);
        if (item.getType() == 2) {
            // A type 2 item is decoded from its file path while the cell binds, using decodeFile
            // with 256.
            holder.image.setImageBitmap(ImageLoader.decodeFile(item.path, 256));
        } else {
            holder.image.setImageResource(item.resId);
        }
        // The badge shows only when showDownload is set and the item comes from a file.
        holder.badge.setVisibility(showDownload && item.getType() == 2 ? View.VISIBLE : View.GONE);
        // The highlight compares cell positions, so with showNone a selection of 1 marks the first
        // real item.
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        views.put(position, holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Listeners receive the cell position; with showNone, the item index is
                    // position - 1.
                    listener.onItemClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + (showNone ? 1 : 0);
    }
}
