/*
 * A full-screen image viewer over a list of ImageItem entries. newInstance stores the list and the
 * start index in fields. onCreateView wires close, previous and next to one shared click listener
 * and shows the start image. showImage is the only place that changes index, so the buttons always
 * step from the image last shown. close removes the fragment and then tells the optional
 * CloseListener.
 */
package com.fennolor.art.studio.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;

/** Shows the collection's images one at a time, full screen, with previous / next and close. */
public class FullscreenFragment extends Fragment {
    private ArrayList<ImageItem> items = new ArrayList<>();
    private int index;
    private CloseListener closeListener;
    private ImageView imageView;
    private TextView positionText;

    /**
     * The list is held as given, not copied, so later changes the caller makes to it show up in
     * size checks and the position text.
     */
    public static FullscreenFragment newInstance(ArrayList<ImageItem> items, int index) {
        FullscreenFragment fragment = new FullscreenFragment();
        fragment.items = items;
        fragment.index = index;
        return fragment;
    }

    /**
     * Returns this so the call can be chained onto the fragment that the launcher returns.
     */
    public FullscreenFragment setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment_fullscreen, container, false);
        imageView = root.findViewById(R.id.home_imv_fullscreen);
        positionText = root.findViewById(R.id.home_txt_fullscreen_position);
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.home_btn_fullscreen_close) {
                    close();
                } else {
                    // Next adds 1, and any other button that is not close subtracts 1; at either
                    // end showImage ignores the step, so from index 0 previous asks for -1 and
                    // nothing changes.
                    showImage(index + (v.getId() == R.id.home_btn_fullscreen_next ? 1 : -1));
                }
            }
        };
        root.findViewById(R.id.home_btn_fullscreen_close).setOnClickListener(buttons);
        root.findViewById(R.id.home_btn_fullscreen_previous).setOnClickListener(buttons);
        root.findViewById(R.id.home_btn_fullscreen_next).setOnClickListener(buttons);
        // A start index outside the list leaves the image empty and the position text unset.
        showImage(index);
        return root;
    }

    /** Shows the image at {@code position}; outside the list nothing changes. */
    public void showImage(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        index = position;
        ImageItem item = items.get(position);
        // The decode runs synchronously on each step, and the item's orientation is passed so the
        // loader can rotate the bitmap.
        Bitmap bitmap = ImageLoader.loadBitmap(item.getPath(), DisplayUtils.getMaxImageSize(getActivity(), 1, 1500f),
                item.getOrientation());
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.place_holder_item_odd);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // The index is zero-based but the text counts from 1, so the third of five images reads "3
        // / 5"; Locale.US keeps the digits in ASCII.
        positionText.setText(String.format(Locale.US, "%d / %d", position + 1, items.size()));
    }

    public boolean isShowing() {
        return isVisible();
    }

    /** Removes the view, then tells the close listener. */
    public void close() {
        // commit only schedules the removal, so the fragment may still be attached when onClose
        // runs.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public interface CloseListener {
        void onClose();
    }
}
