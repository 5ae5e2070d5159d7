/*
 * The sticker panel keeps two parallel lists, so packIds.get(i) names the stickers in
 * packs.get(i), and selected indexes both of them. refreshItems rebuilds the lists with the
 * built-in pack first. show then rebuilds the tab row and a new grid adapter from the lists and
 * selected. selectItem either switches to a pack on hand or sends the id to the shop download.
 */
package com.fennolor.art.studio.effect;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.data.StickerRepository;
import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.PackRepository;
import com.fennolor.art.studio.sticker.StickerSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's sticker panel: a tab per sticker pack on hand (the built-in one, then the
 * downloaded ones) after the shop cell, and the selected pack's stickers. A tap on a sticker goes
 * to the activity's StickerSelectListener. The argument "selectedSticker" preselects a pack.
 */
public class ShopFragment extends Fragment {
    /**
     * The built-in pack's id is always stored at index 0 of packIds.
     */
    private static final String DEFAULT_PACK = "_default_sticker";
    private final List<String> packIds = new ArrayList<>();
    private final List<List<StickerItem>> packs = new ArrayList<>();
    private int selected;
    private LinearLayout tabs;
    private RecyclerView grid;
    private OverlayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_shop_fragment, container, false);
        tabs = v.findViewById(R.id.frame_shop_tabs);
        grid = v.findViewById(R.id.frame_shop_grid);
        int cell = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        // The column count is the screen width divided by the cell size, with at least one column;
        // for example, 1080 px over a 200 px cell gives 5 columns.
        grid.setLayoutManager(new GridLayoutManager(getActivity(), Math.max(1, getResources().getDisplayMetrics().widthPixels / cell)));
        refreshItems();
        if (getArguments() != null) {
            selectItem(getArguments().getString("selectedSticker"));
        }
        return v;
    }

    /** Lists the packs on hand again (after a download), keeping the selected one. */
    public void refreshItems() {
        // The selected id is read before the lists are cleared so that it can be found again
        // afterwards; on the first call the lists are empty and it is null.
        String current = packIds.isEmpty() ? null : packIds.get(selected);
        packIds.clear();
        packs.clear();
        packIds.add(DEFAULT_PACK);
        packs.add(StickerRepository.fromArray(getActivity(), R.array.default_stickers));
        for (String id : PackRepository.getDownloadedPacks(getActivity(), false)) {
            List<StickerItem> items = StickerRepository.packItems(getActivity(), id);
            // Downloaded packs with no stickers are left out, so show's get(0) on a downloaded
            // pack always finds an item.
            if (!items.isEmpty()) {
                packIds.add(id);
                packs.add(items);
            }
        }
        // If the previous pack is gone, or none was selected, indexOf gives -1 and the selection
        // falls back to 0, the built-in pack.
        selected = Math.max(0, packIds.indexOf(current));
        show();
    }

    /** Shows that pack's stickers; a catalogue pack not on the device goes through the shop (2311) first. */
    public void selectItem(String packId) {
        int index = packIds.indexOf(packId);
        if (index >= 0) {
            selected = index;
            show();
        } else {
            ShopActivity.downloadPack(getActivity(), packId, false, 2311);
        }
    }

    /** The cell of sticker stickerIndex when pack packIndex is showing and laid out, else null. */
    public View getItemView(int packIndex, int stickerIndex) {
        // Only the showing pack has an adapter whose cells exist, and a width above 0 means the
        // cell has been laid out.
        View v = packIndex == selected && adapter != null ? adapter.getItemView(stickerIndex) : null;
        return v != null && v.getWidth() > 0 ? v : null;
    }

    private void show() {
        // The tabs are rebuilt on every call so that the highlighted background follows selected.
        tabs.removeAllViews();
        int size = (int) getResources().getDimension(R.dimen.height_header_sticker_frame);
        for (int i = 0; i < packs.size(); i++) {
            final int index = i;
            ImageView tab = new ImageView(getActivity());
            StickerItem first = packs.get(i).get(0);
            // A first sticker of type 2 is decoded from its file path at tab size; any other type
            // uses its resource id.
            if (first.getType() == 2) {
                tab.setImageBitmap(ImageLoader.decodeFile(first.path, size));
            } else {
                tab.setImageResource(first.resId);
            }
            tab.setBackgroundColor(i == selected ? ContextCompat.getColor(getActivity(), R.color.white_fa) : Color.TRANSPARENT);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(packIds.get(index));
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        // Each call creates a new adapter, and getItemView reads cells from this latest one.
        adapter = new OverlayAdapter(packs.get(selected), getActivity(), R.layout.item_overlay_pattern);
        // The host activity must implement StickerSelectListener, or the cast throws
        // ClassCastException on a tap.
        adapter.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                ((StickerSelectListener) getActivity()).onStickerSelected(item, position);
            }
        });
        grid.setAdapter(adapter);
    }
}
