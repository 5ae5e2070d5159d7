/*
 * Lists rows of two strings in a RecyclerView, each row inflated from the platform's two-line list
 * item, and reports taps by row position. setRows swaps in the data and rebinds every row; the
 * listener is read when a tap happens, so it can be set or changed after binding.
 */
package com.fennolor.art.studio.community.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Rows of a title and a line under it (leader board, notifications); a tap reports the row. */
class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {
    interface RowClickListener {
        void onRowClick(int position);
    }

    /**
     * Each array holds the title at index 0 and the line under it at index 1, so every array needs
     * at least two elements.
     */
    private List<String[]> rows = new ArrayList<>();
    private RowClickListener clickListener;

    void setRows(List<String[]> rows) {
        // The given list itself is kept, not a copy of it.
        this.rows = rows;
        notifyDataSetChanged();
    }

    void setClickListener(RowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, final int position) {
        holder.title.setText(rows.get(position)[0]);
        holder.subtitle.setText(rows.get(position)[1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set does nothing.
                if (clickListener != null) {
                    clickListener.onRowClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        RowHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two TextViews of simple_list_item_2, looked up once per
            // holder rather than on each bind.
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
