/*
 * Shows a grid of image cells, two per row, backed by a bitmap array whose length follows the cell
 * count. Tapping a cell records its index and opens a system chooser for an image. The result is
 * decoded with its EXIF rotation, stored in that slot, and the grid is rebuilt from scratch.
 * setLayout may run before the view exists; the grid is then drawn in onCreateView. The close
 * button removes this fragment through the activity's fragment manager.
 */
package com.fennolor.art.studio.collage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.util.UriUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * A collage: a grid of cells, two to a row; tapping a cell picks a gallery image into it. A layout
 * is the number of cells.
 */
public class CollageFragment extends Fragment {
    public static final int DEFAULT_LAYOUT = 4;
    private static final int PICK_CELL_REQUEST_CODE = 61;

    /**
     * layout and images.length are kept equal, because setLayout resizes the array together with
     * the count.
     */
    private int layout = DEFAULT_LAYOUT;
    private Bitmap[] images = new Bitmap[DEFAULT_LAYOUT];
    /**
     * Index of the cell whose picker is open, read back in onActivityResult.
     */
    private int pickingCell;
    private boolean fromInstall;
    private boolean fromFrame;
    private boolean shouldAddAnalytics;
    private LinearLayout grid;

    public void setFromInstall(boolean fromInstall) {
        this.fromInstall = fromInstall;
    }

    public void setFromFrame(boolean fromFrame) {
        this.fromFrame = fromFrame;
    }

    public void setShouldAddAnalytics(boolean shouldAddAnalytics) {
        this.shouldAddAnalytics = shouldAddAnalytics;
    }

    /** Sets the number of cells; pictures already picked keep their cells. */
    public void setLayout(int layout) {
        this.layout = layout;
        // Arrays.copyOf truncates or pads with null: going from 4 to 2 cells drops pictures 2 and
        // 3, and going to 6 adds two empty slots.
        images = Arrays.copyOf(images, layout);
        buildGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment_collage, container, false);
        grid = root.findViewById(R.id.home_ll_collage_grid);
        root.findViewById(R.id.home_btn_collage_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCollage();
            }
        });
        buildGrid();
        return root;
    }

    private void buildGrid() {
        // The grid is null before onCreateView, so a layout set early is drawn only when the view
        // is created.
        if (grid == null) {
            return;
        }
        grid.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < layout; i++) {
            // Each even index starts a new weighted row. With an odd count such as 3, the last row
            // holds one cell, and its weight of 1 gives it the full width.
            if (i % 2 == 0) {
                row = new LinearLayout(getActivity());
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Copied into a final local so each click listener keeps its own cell index.
            final int cell = i;
            ImageView view = new ImageView(getActivity());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundResource(R.color.place_holder_odd);
            if (images[i] != null) {
                view.setImageBitmap(images[i]);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(cell);
                }
            });
            // 2 dp on every side, so neighbouring cells sit 4 dp apart.
            int margin = DisplayUtils.dpToPx(getActivity(), 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }
    }

    private void pick(int cell) {
        pickingCell = cell;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            // When no app handles ACTION_GET_CONTENT, a toast is shown and pickingCell keeps the
            // tapped index until the next pick.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_CELL_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.save_image_lib_no_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pickingCell check also drops a result for a cell removed while the picker was open,
        // for example cell 3 after setLayout(2).
        if (requestCode != PICK_CELL_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || pickingCell >= layout) {
            return;
        }
        String path = UriUtils.getPath(getActivity(), data.getData());
        int degrees = 0;
        try {
            degrees = DisplayUtils.getImageOrientation(path);
        } catch (IOException e) {
            // no EXIF data: the picture stays as decoded
        }
        // The size limit comes from DisplayUtils, given the cell count and 1000f; the EXIF degrees
        // go to the loader with the path.
        Bitmap bitmap = ImageLoader.loadBitmap(path, DisplayUtils.getMaxImageSize(getActivity(), layout, 1000f), degrees);
        if (bitmap == null) {
            Toast.makeText(getActivity(), R.string.invalid_image, Toast.LENGTH_SHORT).show();
            return;
        }
        images[pickingCell] = bitmap;
        // The whole grid is rebuilt, not just the one cell, and every cell gets a new view and
        // listener.
        buildGrid();
        if (shouldAddAnalytics) {
            // The source label puts Frame before Install: with both flags set it logs Frame, and
            // with neither it logs Home.
            Analytics.logEvent(getActivity(), "Collage-ImagePicked", fromFrame ? "Frame" : fromInstall ? "Install" : "Home");
        }
    }

    public void closeCollage() {
        // commit() schedules the removal, so the fragment stays attached until the transaction
        // runs.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
