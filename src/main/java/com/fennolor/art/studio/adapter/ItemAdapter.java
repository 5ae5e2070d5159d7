/*
 * Builds pack cards from MediaItems, with an optional extra "more" cell after the last item. The
 * view type, the layout and the click handler all come from whether the position equals
 * items.size(). A card's picture comes from a drawable resource when it has one, otherwise from
 * the thumb URL through Picasso, otherwise from a placeholder. Every setter only stores its value,
 * so it must be called before the list binds (or the list rebinds afterwards) to show any effect.
 */
package com.fennolor.art.studio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.data.MediaItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Pack cards (thumbnail and name) with an optional trailing "more" cell. */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    /**
     * The only type besides 0, the plain card; it is given only to the cell after the last item.
     */
    private static final int TYPE_MORE = 1;

    private final List<MediaItem> items;
    private final Context context;
    private final int itemLayoutRes;
    /**
     * False (the default) stretches every card to the parent's width.
     */
    private boolean horizontalMode;
    private boolean showMoreButton;
    private OnItemClickListener itemClickListener;
    private OnMoreClickListener moreClickListener;

    public ItemAdapter(List<MediaItem> items, Context context, int itemLayoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    /** Horizontal strips keep the card's own width; otherwise cards fill their grid column. */
    public void setHorizontalMode(boolean horizontalMode) {
        this.horizontalMode = horizontalMode;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 4 items with the button give 5 cells, and position 4 is the "more" cell;
        // without the button, position 4 never exists.
        return items.size() + (showMoreButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The more cell is found by its position alone, so it is always last and needs no item
        // behind it.
        return position == items.size() ? TYPE_MORE : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == TYPE_MORE ? R.layout.home_item_more : itemLayoutRes,
                parent, false);
        if (!horizontalMode) {
            // Inflating with the parent attaches layout params, so this width change is kept when
            // the view is added.
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (position == items.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        // No MediaItem belongs to the more cell, so the listener always gets null.
                        moreClickListener.onMoreClick(null);
                    }
                }
            });
            return;
        }
        final MediaItem item = items.get(position);
        // A nonzero resource id wins over the URL; with neither, the odd placeholder is shown so a
        // recycled cell never keeps an older picture.
        if (item.getThumbRes() != 0) {
            holder.thumb.setImageResource(item.getThumbRes());
        } else if (!TextUtils.isEmpty(item.getThumb())) {
            Picasso.with(context).load(item.getThumb()).placeholder(R.drawable.place_holder_item_even)
                    .error(R.drawable.place_holder_item_odd).into(holder.thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.place_holder_item_odd);
        }
        holder.name.setText(item.getName());
        // An empty or null name hides the label, so cards without names show only the picture.
        holder.name.setVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the bound item with its position; taps do nothing until a listener
                    // is set.
                    itemClickListener.onItemClick(item, position);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.home_imv_item_thumb);
            name = view.findViewById(R.id.home_txt_item_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MediaItem item, int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick(MediaItem item);
    }
}
