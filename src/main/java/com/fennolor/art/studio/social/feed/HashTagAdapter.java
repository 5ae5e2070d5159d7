/*
 * Binds tag strings to TextView rows inflated from the constructor's layout, showing each with a
 * leading '#' and passing the bare tag to the listener when tapped.
 */
package com.fennolor.art.studio.social.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A strip of "#tag" chips; a tap reports the tag without '#'. */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.TagHolder> {
    private final int itemLayoutRes;
    private List<String> hashTags = new ArrayList<>();
    private HashTagSelectListener selectListener;

    public interface HashTagSelectListener {
        void onHashTagSelected(String hashTag);
    }

    public HashTagAdapter(int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setHashTags(List<String> hashTags) {
        // A null list becomes an empty one, so binding and getItemCount never see null; a non-null
        // list is kept, not copied.
        this.hashTags = hashTags != null ? hashTags : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public void setSelectListener(HashTagSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TagHolder casts the inflated root, so the layout's root view must be a TextView.
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        final String tag = hashTags.get(position);
        holder.text.setText("#" + tag);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets taps; with
                // none, taps are ignored.
                if (selectListener != null) {
                    selectListener.onHashTagSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashTags.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TagHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
