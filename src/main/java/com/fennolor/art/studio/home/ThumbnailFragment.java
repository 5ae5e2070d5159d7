/*
 * Shows the items given to newInstance in a grid, leaving out those of type 1, scrolled to the
 * requested position, or a looping "no.json" animation when none are left. The close button and a
 * tap on an item both remove the fragment through close(). A tap then hands the item to the host
 * activity, which must implement MainCallback.
 */
package com.fennolor.art.studio.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.adapter.ItemAdapter;
import com.fennolor.art.studio.binding.StickerFrameBinding;
import com.fennolor.art.studio.data.MainCallback;
import com.fennolor.art.studio.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses every pack of a home strip in a grid. A pick closes the browser and goes to the
 * activity's {@link MainCallback#onItemClick}; with no pack the "no data" animation shows.
 */
public class ThumbnailFragment extends Fragment {
    private final List<MediaItem> packs = new ArrayList<>();
    private int position;
    private boolean isFrameMode;

    public static ThumbnailFragment newInstance(List<MediaItem> items, int position, boolean isFrameMode) {
        ThumbnailFragment fragment = new ThumbnailFragment();
        for (MediaItem item : items) {
            if (item.getType() != 1) {
                fragment.packs.add(item);
            }
        }
        // Clamps position into the filtered range: with 5 kept items, position 7 becomes 4; with
        // none, min gives -1 and max brings it back to 0.
        fragment.position = Math.max(0, Math.min(position, fragment.packs.size() - 1));
        fragment.isFrameMode = isFrameMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StickerFrameBinding binding = new StickerFrameBinding(null, inflater.inflate(R.layout.fragment_sticker_frame, container, false));
        View root = binding.getRoot();
        root.findViewById(R.id.home_btn_thumb_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Returns early, so no layout manager or adapter is attached when there is nothing to
        // show.
        if (packs.isEmpty()) {
            binding.rltFragmentStickerNoData.setVisibility(View.VISIBLE);
            binding.lavFragmentStickerFrameNoData.setAnimation("no.json");
            binding.lavFragmentStickerFrameNoData.loop(true);
            binding.lavFragmentStickerFrameNoData.playAnimation();
            return root;
        }
        // Frames use two columns and stickers three; the same flag picks the item layout below.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), isFrameMode ? 2 : 3);
        binding.rcvFragmentStickerFramePager.setLayoutManager(layoutManager);
        ItemAdapter adapter = new ItemAdapter(packs, getActivity(),
                isFrameMode ? R.layout.item_frame_main : R.layout.item_sticker_main);
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaItem item, int position) {
                // The activity is read before close(), so the callback reaches the host the
                // fragment was attached to.
                Activity activity = getActivity();
                close();
                ((MainCallback) activity).onItemClick(item, position);
            }
        });
        binding.rcvFragmentStickerFramePager.setAdapter(adapter);
        layoutManager.scrollToPosition(position);
        return root;
    }

    public void close() {
        // The removal is committed, not run at once, and getActivity() is dereferenced, so the
        // fragment must still be attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
