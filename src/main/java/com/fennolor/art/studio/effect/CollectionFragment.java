/*
 * Shows images from the device media store whose path contains the app's directory string in a
 * two-column grid, and opens a tapped image in a fullscreen fragment. Each onResume rebuilds
 * everything: loadBuckets groups query rows into ImageBucket objects, setupAdapter binds a new
 * CollectionAdapter to bucket 0's items, and the saved scroll position is restored after layout.
 * Closing the fullscreen view calls onResume again, so the grid is reloaded. Non-premium users see
 * a native ad, which is destroyed with the view.
 */
package com.fennolor.art.studio.effect;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.adapter.CollectionAdapter;
import com.fennolor.art.studio.ads.NativeAdManager;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.model.ImageBucket;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    Activity activity;
    CollectionCloseListener closeListener;
    /**
     * Real buckets in the order they first appear in the query, followed by one summary bucket
     * whose items describe each real bucket. Index 0 feeds both the adapter and the fullscreen
     * list.
     */
    List<ImageBucket> imageBuckets;

    CollectionAdapter adapter;

    private GridLayoutManager layoutManager;
    Parcelable scrollState;

    View backButton;
    View.OnClickListener backClickListener = new BackClickListener();
    private RecyclerView recyclerView;
    private AlertDialog.Builder dialogBuilder;
    private NativeAdManager adManager = new NativeAdManager();

    public CollectionFragment() {
        super();
    }

    /**
     * Turns one bucket's parallel id, orientation and path lists into ImageItems. loadBuckets
     * fills the three lists together, so position i refers to the same image in each.
     */
    private List<ImageItem> buildBucketItems(int index) {
        List<ImageItem> bucketItems = new ArrayList<>();
        ImageBucket imageBucket = imageBuckets.get(index);
        List<Long> imageIds = imageBucket.getImageIds();
        List<Integer> orientations = imageBucket.getOrientations();
        List<String> imagePaths = imageBucket.getImagePaths();

        for (int i = 0; i < imageIds.size(); i++) {
            Long imageId = imageIds.get(i);
            Integer orientation = orientations.get(i);
            String imagePath = imagePaths.get(i);
            ImageItem item = new ImageItem(activity, "", 0, false, imageId, orientation, imagePath);
            bucketItems.add(item);
        }

        return bucketItems;
    }

    class ItemClickListener implements CollectionAdapter.ItemClickCallback {
        @Override
        public void onItemClick(View view, int position) {
            openFullscreen(position);
        }
    }

    private void openFullscreen(int index) {

        // The list passed is bucket 0's items, the same list the adapter shows, so a grid position
        // is also the fullscreen index.
        FullscreenLauncher.launch(getActivity(), R.id.fml_collection_fullscreen, (ArrayList) imageBuckets.get(0).getItems(), index)
                .setCloseListener(new FullscreenFragment.CloseListener() {
                    @Override
                    public void onClose() {
                        // Rebuilds buckets and adapter when the fullscreen view closes.
                        onResume();
                    }
                });

        Analytics.logEvent(activity, "Collection-FullScreen");
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gallery_header_back_button:
                    goBack();
                    break;
            }
        }
    }

    /**
     * A showing fullscreen view is closed first; only otherwise is the close listener notified. It
     * returns true in every case, so handleBackPress always reports the back press as handled.
     */
    boolean goBack() {
        FullscreenFragment fullscreenFragment = FullscreenLauncher.find(getActivity());
        if (fullscreenFragment != null && fullscreenFragment.isShowing()) {
            // Close the fullscreen view first if it is showing.
            fullscreenFragment.close();
        } else if (closeListener != null) {
            closeListener.onClose();
        }
        return true;
    }

    public boolean handleBackPress() {
        return goBack();
    }

    public void setCloseListener(CollectionCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onDestroyView() {
        if (adManager != null) {
            adManager.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_collection_view, container, false);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        backButton = rootView.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);

        recyclerView = rootView.findViewById(R.id.rcv_collection);
        // Two columns; the decoration gets the same column count and 10dp converted to pixels.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, DisplayUtils.dpToPx(getActivity(), 10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        LinearLayout sponsoredLayout = rootView.findViewById(R.id.ll_collection_sponsored);
        // Premium users get no sponsored area; other users get a native ad loaded into it.
        if (PremiumChecker.isPremium(getActivity())) {
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            // Load ads.
            adManager.loadNativeAd(getActivity(), sponsoredLayout, 1);
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the content resolver and ImageItem construction in loadBuckets and
        // buildBucketItems.
        this.activity = getActivity();
    }

    public interface CollectionCloseListener {
        void onClose();
    }

    @Override
    public void onResume() {
        super.onResume();
        int lastGridPosition = layoutManager.findFirstVisibleItemPosition();

        if (layoutManager != null) {
            try {
                // The scroll state is saved before the adapter is replaced, because setting a new
                // adapter resets the grid's position.
                scrollState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }

        loadBuckets();

        setupAdapter();

        // The restore is posted so it runs after the new adapter has been laid out. It is skipped
        // when the first visible position was 0 or none.
        if (imageBuckets != null && lastGridPosition > 0 && recyclerView != null) {
            recyclerView.post(new RestoreScrollRunnable());
        }
        adapter.refresh();
    }

    /**
     * Queries external images whose DATA path contains the directory string, newest modified
     * first, and groups the rows by BUCKET_ID. It always returns true.
     */
    private boolean loadBuckets() {
        imageBuckets = new ArrayList<>();

        List<Integer> bucketIds = new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATA

        };
        // A LIKE pattern with % on both sides matches the directory name anywhere in the file
        // path.
        String selection = "_data like ? ";
        String[] selectionArgs = new String[]{
                "%" + getString(R.string.directory) + "%"
        };

        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);


        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int imagePathIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            ImageBucket imageBucket;

            do {
                // A fresh bucket is made for each row but replaced by the existing one when its id
                // was already seen. bucketIds stays index-aligned with imageBuckets.
                imageBucket = new ImageBucket();
                int bucketId = cursor.getInt(bucketIdIndex);
                imageBucket.setBucketId(bucketId);

                // For rows with bucket ids 7, 9, 7, this yields two buckets in that order: 7 with
                // two images and 9 with one.
                if (bucketIds.contains(bucketId)) {
                    int index = bucketIds.indexOf(imageBucket.getBucketId());
                    imageBucket = imageBuckets.get(index);
                    imageBucket.getImageIds().add(cursor.getLong(imageIdIndex));
                    imageBucket.getOrientations().add(cursor.getInt(orientationIndex));
                    imageBucket.getImagePaths().add(cursor.getString(imagePathIndex));
                } else {
                    String bucketName = cursor.getString(bucketNameIndex);
                    bucketIds.add(bucketId);
                    imageBucket.setBucketName(bucketName);
                    // Given the sort order, a bucket's first row is its most recently modified
                    // image, and its id becomes the bucket's cover id.
                    imageBucket.setFirstImageId(cursor.getLong(imageIdIndex));
                    imageBucket.getImageIds().add(imageBucket.getFirstImageId());

                    imageBuckets.add(imageBucket);

                    imageBucket.getOrientations().add(cursor.getInt(orientationIndex));
                    imageBucket.getImagePaths().add(cursor.getString(imagePathIndex));
                }
            } while (cursor.moveToNext());

            List<ImageItem> imageBucketItems = new ArrayList<>();

            // One summary ImageItem per real bucket, holding the name, image count, a true flag,
            // the cover id and the first orientation.
            for (int i = 0; i < imageBuckets.size(); i++) {
                ImageItem imageItem = new ImageItem(activity, imageBuckets.get(i).getBucketName(), imageBuckets.get(i).getImageIds().size(), true,
                        imageBuckets.get(i).getFirstImageId(), imageBuckets.get(i).getOrientations().get(0));
                imageBucketItems.add(imageItem);
            }

            // The summary bucket is appended last, so real buckets keep indexes 0 to size minus 2;
            // with ids 7 and 9, it lands at index 2.
            imageBuckets.add(new ImageBucket());
            imageBuckets.get(imageBuckets.size() - 1).setItems(imageBucketItems);

            // Stops before the summary bucket, whose id lists are empty.
            for (int i = 0; i < imageBuckets.size() - 1; i++) {
                imageBuckets.get(i).setItems(buildBucketItems(i));
            }

        } else {
            // With no rows, imageBuckets is still empty here. This branch only adds one summary
            // bucket with an empty item list, which becomes bucket 0 for the adapter.
            List<ImageItem> imageBucketItems = new ArrayList<>();

            for (int i = 0; i < imageBuckets.size(); i++) {
                ImageItem imageItem = new ImageItem(activity, imageBuckets.get(i).getBucketName(), imageBuckets.get(i).getImageIds().size(), true,
                        imageBuckets.get(i).getFirstImageId(), imageBuckets.get(i).getOrientations().get(0));
                imageBucketItems.add(imageItem);
            }

            imageBuckets.add(new ImageBucket());
            imageBuckets.get(imageBuckets.size() - 1).setItems(imageBucketItems);

            for (int i = 0; i < imageBuckets.size() - 1; i++) {
                imageBuckets.get(i).setItems(buildBucketItems(i));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    private void setupAdapter() {
        // loadBuckets always adds at least the summary bucket, so after it runs the first branch
        // is the one taken.
        if (imageBuckets.size() > 0) {
            adapter = new CollectionAdapter(getActivity(), imageBuckets.get(0).getItems());
        } else {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<ImageItem>());
        }
        adapter.setItemClickCallback(new ItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    class RestoreScrollRunnable implements Runnable {
        @Override
        public void run() {
            // A null state, left when saving threw, keeps the grid at its default position.
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }
}
