/*
 * Shows HashTagCategory names in reused HashTagAdapter.TagHolder rows, coloured by each category's
 * own selected flag, and reports the tapped category with its index. A tap does not change the
 * flags; the highlight moves only when setSelectedPosition is called.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;

import java.util.ArrayList;
import java.util.List;

/** A strip of category names; the selected one (HashTagCategory.isSelected) is highlighted. */
public class HashTagCategoryAdapter extends RecyclerView.Adapter<HashTagAdapter.TagHolder> {
    private final Context context;
    private List<HashTagCategory> categories = new ArrayList<>();
    private CategorySelectListener selectListener;

    public interface CategorySelectListener {
        void onCategorySelected(HashTagCategory category, int position);
    }

    public HashTagCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(List<HashTagCategory> categories) {
        // The list is kept by reference and must not be null, since getItemCount reads its size.
        this.categories = categories;
        notifyDataSetChanged();
    }

    public void setSelectListener(CategorySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** Moves the highlight to the category at position. */
    public void setSelectedPosition(int position) {
        // Every flag is rewritten: with four categories and position 2, only index 2 stays
        // selected, and an out-of-range position clears them all.
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setSelected(i == position);
        }
        // A full refresh rebinds both the old and the new highlighted rows.
        notifyDataSetChanged();
    }

    @Override
    public HashTagAdapter.TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The fixed layout's root must be a TextView, because TagHolder casts it.
        return new HashTagAdapter.TagHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_hash_tag_text, parent, false));
    }

    @Override
    public void onBindViewHolder(HashTagAdapter.TagHolder holder, final int position) {
        final HashTagCategory category = categories.get(position);
        holder.text.setText(category.name);
        holder.text.setBackgroundColor(ContextCompat.getColor(context,
                category.isSelected() ? R.color.color_main : R.color.place_holder_odd));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The position is captured at bind time; changes made through this adapter
                    // call notifyDataSetChanged, which rebinds it.
                    selectListener.onCategorySelected(category, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
