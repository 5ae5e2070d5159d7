/*
 * Shows saved images as square thumbnails in a RecyclerView and reports taps by adapter position.
 * Each item is loaded from its file path when it has one and from its MediaStore image id
 * otherwise, cropped to the dimension read once in the constructor. The list is the caller's own;
 * the adapter never copies it, so after changing it the caller calls refresh to rebind every row.
 */
package com.fennolor.art.studio.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/** Square thumbnails of saved images; a tap reports the item's position. */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.Holder> {
    private final Context context;
    private final List<ImageItem> items;
    private final int thumbSize;
    private ItemClickCallback itemClickCallback;

    public CollectionAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        // Read once, so every thumbnail is decoded at the same square size whatever the cell's
        // final layout.
        this.thumbSize = context.getResources().getDimensionPixelSize(R.dimen.home_collection_thumb_size);
    }

    public void setItemClickCallback(ItemClickCallback callback) {
        this.itemClickCallback = callback;
    }

    public void refresh() {
        // Rebinds every row, with no per-item change events.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.home_item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        ImageItem item = items.get(position);
        // A file path takes priority; an item without one is looked up in external MediaStore
        // images by getImageId.
        Uri uri = item.getPath() != null ? Uri.fromFile(new File(item.getPath()))
                : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getImageId());
        // resize with centerCrop fills the whole square and crops the overflow. The even
        // placeholder shows while loading and the odd one after a failed load.
        Picasso.with(context).load(uri).resize(thumbSize, thumbSize).centerCrop()
                .placeholder(R.drawable.place_holder_item_even).error(R.drawable.place_holder_item_odd)
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    // The position is the one captured at bind time; with no callback set, taps do
                    // nothing.
                    itemClickCallback.onItemClick(v, position);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.home_imv_collection_item);
        }
    }

    public interface ItemClickCallback {
        void onItemClick(View v, int position);
    }
}
