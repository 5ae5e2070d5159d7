/*
 * Builds a post from an image file and typed text, with hash tag suggestions, and uploads it for
 * AppSession.currentUser. onCreateView reads the image path, analytics label and prefill text from
 * the arguments, shows the preview and avatar, and builds the category and hash tag lists from
 * AppSession.config. setupCategories picks the first category whose type is not 0 and returns its
 * index in the full config list. setupHashTagList and later category taps use that index to fill
 * the tag list, and tapping a tag appends it to the text. Sharing shows a loading overlay and sets
 * isPosting, which blocks confirmExit until the upload reports back.
 */
package com.fennolor.art.studio.social.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.art.studio.social.feed.HashTagAdapter;
import com.fennolor.art.studio.social.feed.HashTagCategoryAdapter;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.LoadingOverlay;
import com.fennolor.art.studio.social.util.MediaUtils;
import com.fennolor.art.studio.social.util.PostUploader;
import com.fennolor.art.studio.util.DialogHelper;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SocialPostFragment extends android.support.v4.app.Fragment implements
        HashTagAdapter.HashTagSelectListener, HashTagCategoryAdapter.CategorySelectListener {

    private FragmentActivity activity;
    private TextView contentView;
    private ScrollView scrollView;
    private UserUpdateListener postListener;
    private HashTagHelper hashTagHelper;
    /**
     * True from the moment an upload starts until either callback runs; while it is set,
     * confirmExit does nothing.
     */
    private boolean isPosting;
    private LoadingOverlay loadingOverlay;
    /**
     * Stays null when the hash tag list is hidden, which loadCategoryHashTags checks before using
     * it.
     */
    private HashTagAdapter hashTagAdapter;
    private HashTagCategoryAdapter categoryAdapter;

    public void setPostListener(UserUpdateListener postListener) {
        this.postListener = postListener;
    }

    /**
     * The path must not be null, since onCreateView passes it to new File; the other two are only
     * used when not empty.
     */
    public static SocialPostFragment newInstance(String path, String analyticMessage, String prefillContent) {
        Bundle args = new Bundle();
        args.putString("PostImagePath", path);
        args.putString("PostLogEvent", analyticMessage);
        args.putString("PostMessage", prefillContent);

        SocialPostFragment fragment = new SocialPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();
        String imagePath = getArguments().getString("PostImagePath");
        final String logEvent = getArguments().getString("PostLogEvent");
        final String prefillMessage = getArguments().getString("PostMessage");
        final File imageFile = new File(imagePath);

        final ImageView preview = view.findViewById(R.id.imv_post_social_preview);
        final boolean isGif = MediaUtils.isGif(imagePath);

        // A missing file leaves the preview blank; the share button's check on the same file
        // decides whether posting can go ahead.
        if (imageFile.exists()){
            if (isGif) {
                // Glide's asBitmap loads a GIF as a still image rather than animating it, while
                // other images are decoded at full size on the main thread.
                RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(this).asBitmap();
                bitmapRequestBuilder.load(Uri.fromFile(imageFile));
                bitmapRequestBuilder.into(preview);
            }else{
                preview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        }

        loadAvatar(view);

        loadingOverlay = new LoadingOverlay();
        // The overlay is attached over this fragment's root view and is shown only while a post is
        // uploading.
        loadingOverlay.init(activity, (ViewGroup) view, ContextCompat.getColor(activity, R.color.loading_background));

        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.hideKeyboard(activity);
                confirmExit();
            }
        });

        scrollView = view.findViewById(R.id.scv_create_post_container);
        // Categories must be set up first, because they choose which category's tags the hash tag
        // list starts with.
        int categoryIndex = setupCategories(view);
        setupHashTagList(view, categoryIndex);

        final LinearLayout hashTagPanel = view.findViewById(R.id.ll_create_post_hash_tag_panel);
        // Runs once: the listener removes itself on the first layout, after the panel has a
        // measured height. API levels below 16 only offer the older removal method.
        hashTagPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    hashTagPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else{
                    hashTagPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // keep the scrolled content clear of the hash tag panel
                int bottomPadding = hashTagPanel.getMeasuredHeight() +
                         (int)getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);

                // For example, a 120 px panel plus a 24 px gradient dimension gives 144 px of
                // bottom padding.
                scrollView.setPadding(0,0,0, bottomPadding);
            }
        });

        contentView = view.findViewById(R.id.edt_post_dialog_content);
        // The helper highlights hash tags in the text view as it changes and later supplies them
        // for the upload.
        hashTagHelper = HashTagHelper.Creator.create(getResources().getColor(R.color.hash_tag_highlight), null);
        hashTagHelper.handle(contentView);

        if (!TextUtils.isEmpty(prefillMessage)) {
            contentView.setText(prefillMessage);
        }

        view.findViewById(R.id.txt_create_post_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If DisplayUtils rejects the image, nothing happens here and no upload starts.
                if (DisplayUtils.isPostImageValid(imageFile, activity, isGif)) {
                    loadingOverlay.show();
                    DisplayUtils.hideKeyboard(activity);
                    String content = contentView.getText().toString();
                    List<String> hashTags = MediaUtils.extractHashTags(hashTagHelper.getAllHashTags());
                    isPosting = true;
                    // Text and tags are read once at this moment, so edits made during the upload
                    // are not sent.
                    PostUploader.upload(imageFile, AppSession.currentUser, content, hashTags, isGif,
                            new PostUploader.PostUploadListener() {
                        @Override
                        public void onUploadSuccess(Post post) {
                            isPosting = false;
                            AppSession.lastPost = post;
                            // getString throws IllegalStateException once the fragment is
                            // detached; the catch lets the close and listener steps below still
                            // run.
                            try {
                                if (getActivity() != null && isAdded()) loadingOverlay.hide();
                                Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                            }catch (IllegalStateException e) {
                            }
                            // The listener receives the current user only after the remove
                            // transaction has been committed.
                            closeFragment();
                            if (postListener != null) {
                                postListener.onUserUpdated(AppSession.currentUser);
                            }
                        }

                        @Override
                        public void onUploadFailed() {
                            // On failure the fragment stays open with the text kept, so the user
                            // can share again.
                            isPosting = false;
                            if (getActivity() != null && isAdded()) {
                                Toast.makeText(activity, getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                                loadingOverlay.hide();
                            }
                        }
                    });

                    // Analytics are logged as soon as the upload starts, whatever its outcome.
                    if (!TextUtils.isEmpty(logEvent)) Analytics.logEvent(activity, "PostSocial", logEvent);

                    if (!TextUtils.isEmpty(prefillMessage)) {
                        // Only a prefill exactly equal to one of these two tags updates the user
                        // properties; for example, "#meme" does but "#meme fun" does not.
                        if (prefillMessage.equals("#troll") || prefillMessage.equals("#meme")) {
                            Analytics.updateUserProperties(activity,false,false,true);
                        }
                    }
                }
            }
        });

        return view;
    }

    private void setupHashTagList(View view, int categoryIndex) {
        RecyclerView hashTagList = view.findViewById(R.id.rcv_create_post_hash_tag_list);
        // An index of -1 (every category has type 0) hides the list like an empty config.
        if (AppSession.config != null && AppSession.config.hashTagCategory.size() > 0 && categoryIndex >= 0){
            hashTagList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            // categoryIndex indexes the full config list, not the filtered list shown in the
            // category row.
            hashTagAdapter.setHashTags(AppSession.config.hashTagCategory.get(categoryIndex).hashTagList);
            hashTagAdapter.setSelectListener(this);
            hashTagList.setAdapter(hashTagAdapter);
        }else{
            hashTagList.setVisibility(View.GONE);
        }
    }

    private void loadAvatar(View view) {
        ImageView preview = view.findViewById(R.id.civ_create_post_avatar);
        // The placeholder shows while loading and when the avatar fails to load.
        RequestCreator creator = Picasso.with(activity).load(AppSession.currentUser.avatarUrl);
        creator.placeholder(R.drawable.ic_avatar_user_2);
        creator.error(R.drawable.ic_avatar_user_2);
        creator.fit();
        creator.into(preview);
    }

    private int setupCategories(View view) {
        int categoryIndex = -1;
        RecyclerView categoryList = view.findViewById(R.id.rcv_create_post_category_list);

        if (AppSession.config != null && AppSession.config.hashTagCategory.size() > 0) {
            // Only the list is copied; the category objects are shared with the config, so
            // setSelected marks them there too.
            List<HashTagCategory> categories = new ArrayList<>(AppSession.config.hashTagCategory);

            List<HashTagCategory> actualCategories = new ArrayList<>();

            for (int i=0; i< categories.size(); i++) {
                HashTagCategory category = categories.get(i);
                // Type 0 categories are left out of the row and keep their selected flag. For
                // example, types [0, 2, 1] give a row of the second and third categories, with the
                // second selected and a return value of 1.
                if (category.type != 0) {
                    actualCategories.add(category);
                    if (categoryIndex == -1) {
                        categoryIndex = i;
                        category.setSelected(true);
                    } else {
                        category.setSelected(false);
                    }
                }
            }

            categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new HashTagCategoryAdapter(activity);
            categoryAdapter.setCategories(actualCategories);
            categoryAdapter.setSelectListener(this);
            categoryList.setAdapter(categoryAdapter);

            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            categoryList.addItemDecoration(new SpacingItemDecoration(spacing, 1));
        }else{
            // With no config the row is hidden and -1 is returned, which also hides the hash tag
            // list.
            categoryList.setVisibility(View.GONE);
        }
        return categoryIndex;
    }

    private void loadCategoryHashTags(int index) {
        // index must be a valid position in the full config list; onCategorySelected only passes
        // one found by findCategoryIndex.
        if (AppSession.config != null && AppSession.config.hashTagCategory != null) {
            List<HashTagCategory> list = AppSession.config.hashTagCategory;
            if (hashTagAdapter != null) {
                hashTagAdapter.setHashTags(list.get(index).hashTagList);
                hashTagAdapter.notifyDataSetChanged();
            }
        }
    }

    private int findCategoryIndex(String categoryName) {
        if (AppSession.config != null && AppSession.config.hashTagCategory != null) {
            for (int i=0; i< AppSession.config.hashTagCategory.size(); i++) {
                // The first category with an equal name wins, so duplicate names always resolve to
                // the earliest one.
                if (AppSession.config.hashTagCategory.get(i).name.equals(categoryName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void confirmExit() {
        // Back presses during an upload are ignored until a callback clears isPosting.
        if (isPosting) return;
        DialogHelper.showDialog(activity, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Discarding closes without notifying postListener, which only hears of successful
                // posts.
                closeFragment();
            }
        });
    }

    private void closeFragment() {
        // An upload may finish after the activity saved its state, where commit would throw.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onHashTagSelected(String hashTag) {
        // A leading space separates the tag from earlier text, so an empty field becomes " #tag".
        if (contentView != null) contentView.append(" #" + hashTag);
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int position) {
        // The tapped position counts only the filtered row, so the name is used to find the
        // matching index in the full config list. For example, with types [0, 2, 1], tapping
        // position 0 gives index 1.
        int index = findCategoryIndex(category.name);
        if (index >= 0) loadCategoryHashTags(index);
        // The highlight follows the row position even when the name lookup fails and the tag list
        // is left unchanged.
        categoryAdapter.setSelectedPosition(position);
    }

    public interface UserUpdateListener {
        void onUserUpdated(User user);
    }
}
