/*
 * Feeds a RecyclerView from one mixed list that can hold posts, native ads of several kinds,
 * horizontal hashtag and category strips, and null slots, plus an optional loading footer after
 * the last element. getItemViewType picks a view type from each element's runtime class,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it in. Post rows
 * load their image with Picasso, while posts of image type 1 are played as GIFs with Glide when
 * tapped; the Post's loaded-GIF flag is shared by binding, toggleGif and pauseGif. Taps are passed
 * to the PostActionListener. The style setters and setItems only store values and do not notify,
 * so the caller must trigger a rebind.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cas.winter.photo.editor.R;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.util.TimeFormatter;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.android.publish.ads.banner.Mrec;
import com.volokh.danylo.hashtaghelper.HashTagHelper;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-row state apart from what the holders keep. Each post row is fully rebound from its
 * Post and the adapter flags, which is why every bind resets views that an earlier post in the
 * same recycled row may have changed.
 */
public class PostFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder. Only their equality matters, and each code maps to one holder class.
     */
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_LOADING_FOOTER = 2;
    /**
     * Used both for a NativeAd element and for a null element when AdManager reports that AdMob is
     * not in use.
     */
    private static final int VIEW_TYPE_FACEBOOK_ADS = 3;
    private static final int VIEW_TYPE_ADMOB_ADS = 4;
    /**
     * This type and the next one share RectangleAdHolder, which hosts a ready-made ad view taken
     * from the item list.
     */
    private static final int VIEW_TYPE_ADMOB_ADS_CUSTOM = 5;
    private static final int VIEW_TYPE_STARTAPP_ADS_CUSTOM = 6;
    /**
     * Tag and category strips are elements of the list itself. The first element of the inner list
     * decides which of these two types the strip gets.
     */
    private static final int VIEW_TYPE_TAG_LIST = 7;
    private static final int VIEW_TYPE_CATEGORY_LIST = 8;
    /**
     * A post row shows its selected icon only when its adapter position equals this value.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Chooses how the two placeholder values are paired with even and odd rows in
     * onBindViewHolder.
     */
    private boolean startsEven = true;
    /**
     * Set by hideLoadingItem and cleared by setLoadingItemEnabled. It is read only when the footer
     * row is bound, to hide its progress bar.
     */
    private boolean loadingHidden;
    /**
     * While true, getItemCount adds one slot and getItemViewType treats the last position as the
     * footer. The item list itself never holds the footer.
     */
    private boolean loadingItemEnabled;
    /**
     * These flags are read on every post bind, so a change shows only on rows that are bound
     * afterwards.
     */
    private boolean roundCorners = true;
    private boolean fitImages = true;
    private boolean colorBackground = true;
    private boolean alternateStyle = true;
    /**
     * Turns the like button into a "Haha" button, shows the not-funny button and its count, and
     * drops the "like/likes" wording from the like total.
     */
    private boolean hahaMode;

    /**
     * Used for Glide and Picasso requests, for resources and string lookups, and as the Picasso
     * request tag.
     */
    public Context context;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show up here and
     * need a matching notify call. Elements may be Post, null, AdView, Mrec, UnifiedNativeAd,
     * NativeAd, List<String> or List<HashTagCategory>.
     */
    private List<Object> items;
    /**
     * Radius in pixels used for the rounded-corner transformation of post images. It is read once
     * in the constructor.
     */
    private int cornerRadius;

    /**
     * May be null; every callback path checks it first. A PostHolder captures the listener for its
     * caption hashtag clicks when it is created, so setListener should be called before any rows
     * are created.
     */
    private PostActionListener listener;
    private boolean showEditButton;


    /**
     * Each position argument is the adapter position captured when the row was bound. It refreshes
     * only when that row is bound again.
     */
    public interface PostActionListener {
        void onAuthorClick(Post clickedPost, int position);

        void onLikeClick(Post post, int position);

        void onCommentClick(Post post, int position);

        void onFollowClick(Post post, int position);

        void onPostImageClick(Post post, int position);

        /**
         * Called from onBindViewHolder itself, each time a post without an author is bound, not
         * from a tap.
         */
        void onNoAuthor(Post post, int position);

        void onLikeTotalClick(Post clickedPost, int position);

        /**
         * The tags are the hashtags HashTagHelper finds in the caption currently shown in that
         * row.
         */
        void onEditClick(View clickedView, Post post, int position, List<String> tags);

        /**
         * Fired by the not-funny button, which is shown only in hahaMode. It passes the caption's
         * hashtags in the same way as onEditClick.
         */
        void onHahaClick(List<String> selectedTags, Post post, int position);

        /**
         * Comes from a highlighted hashtag inside a post caption. onTagClick comes from a chip in
         * a tag strip row.
         */
        void onHashTagClick(String hashTag);

        void onTagClick(String tag);
    }

    public void setColorBackground(boolean colorBackground) {
        this.colorBackground = colorBackground;
    }

    public void setFitImages(boolean fitImages) {
        this.fitImages = fitImages;
    }

    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    public void setAlternateStyle(boolean alternateStyle) {
        this.alternateStyle = alternateStyle;
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    /**
     * Even when this is true, the edit button appears only on posts whose author is the signed-in
     * user.
     */
    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    /**
     * getDimension returns a float in pixels, and the cast drops the fraction, for example 12.75
     * becomes 12.
     */
    public PostFeedAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        cornerRadius = (int) this.context.getResources().getDimension(R.dimen.radius_item_main_list);

    }

    /**
     * Replaces the backing list without notifying. The caller must call notifyDataSetChanged or a
     * narrower notify afterwards.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Also clears loadingHidden, so a footer shown again after hideLoadingItem has its progress
     * bar visible. No notify is sent, so the extra slot appears at the next layout pass that the
     * caller triggers.
     */
    public void setLoadingItemEnabled(boolean enabled) {
        loadingItemEnabled = enabled;
        loadingHidden = false;
    }

    /**
     * Stops a running GIF in the given holder and brings back the GIF icon. It does nothing when
     * the post is not marked as loaded as a GIF, when the holder is null or not a PostHolder, or
     * when the image is not a GifDrawable. The loaded flag stays set, so the next tap goes to
     * toggleGif's restart branch instead of loading again.
     */
    public void pauseGif(Post clickedPost, RecyclerView.ViewHolder viewHolder) {
        if (clickedPost.isLoadedGif() && viewHolder != null) {
            if (viewHolder instanceof PostHolder) {
                PostHolder postHolder = (PostHolder) viewHolder;
                Drawable drawable = postHolder.previewImage.getDrawable();
                if (drawable != null) {
                    if (drawable instanceof GifDrawable) {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        if (gifDrawable.isRunning()) {
                            gifDrawable.stop();
                            postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    // Loads the GIF on first tap, afterwards starts it or (if stopIfRunning) stops it.
    private void toggleGif(final Post post, final PostHolder postHolder, boolean stopIfRunning) {
        // The flag is already set, so a load was started before. What the image view holds now
        // decides whether to request again, stop or start.
        if (post.isLoadedGif()) {
            Drawable drawable = postHolder.previewImage.getDrawable();
            // No drawable is shown even though the flag says loaded, so the GIF is requested
            // again. This time a placeholder colour is set so the image is not blank while it
            // loads.
            if (drawable == null) {
                postHolder.gifLoadingIcon.setVisibility(View.GONE);
                showLoadingAnimation(postHolder.loadingAnimation);
                RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
                requestBuilder.load(post.imagePath);
                requestBuilder.apply(new RequestOptions().placeholder(R.color.place_holder_even)
                        .error(R.color.place_holder_even));
                // The listener returns false in both cases, so Glide still applies the result or
                // the error placeholder itself. A failure hides the loading animation and clears
                // the flag, so the next tap loads the GIF again.
                requestBuilder.listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model,
                            Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideLoadingAnimation(postHolder.loadingAnimation);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                            Target<GifDrawable> target, boolean isFirstResource) {
                        post.setLoadedGif(false);
                        hideLoadingAnimation(postHolder.loadingAnimation);
                        postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                requestBuilder.into(postHolder.previewImage);
            } else if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                // When stopIfRunning is false, a running GIF is left playing. The preview click
                // handler always passes true.
                if (gifDrawable.isRunning()) {
                    if (stopIfRunning) {
                        gifDrawable.stop();
                        hideView(postHolder.loadingAnimation);
                        postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    gifDrawable.start();
                    hideView(postHolder.loadingAnimation);
                    postHolder.gifLoadingIcon.setVisibility(View.GONE);
                }
            }
        } else {
            // First tap on this post since it was bound. The flag is set before the request
            // starts, so a tap during loading goes to the branch above instead of starting a
            // second first-load.
            post.setLoadedGif(true);
            showLoadingAnimation(postHolder.loadingAnimation);
            postHolder.gifLoadingIcon.setVisibility(View.GONE);
            RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();
            requestBuilder.load(post.imagePath);
            // Only an error colour is set here, with no placeholder, unlike the reload path above.
            requestBuilder.apply(new RequestOptions().error(R.color.place_holder_even));
            requestBuilder.listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onResourceReady(GifDrawable resource, Object model,
                        Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    hideLoadingAnimation(postHolder.loadingAnimation);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                        Target<GifDrawable> target, boolean isFirstResource) {
                    post.setLoadedGif(false);
                    hideLoadingAnimation(postHolder.loadingAnimation);
                    postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            requestBuilder.into(postHolder.previewImage);
        }
    }

    /**
     * Views are looked up once per holder and reused across binds. Several of them may be missing
     * from a layout, and the bind code checks only selectedIcon for null.
     */
    public static class PostHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;
        private TextView likeCountText;
        private TextView commentCountText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeCountIcon;
        private TextView likeText;
        private ImageView likeIcon;
        private TextView dotText;
        private ImageButton editButton;
        private HashTagHelper hashTagHelper;
        private ImageView selectedIcon;
        private ImageView gifLoadingIcon;
        private LottieAnimationView loadingAnimation;
        private TextView hahaCountText;
        private LinearLayout hahaCountLayout;
        private ImageView hahaIcon;
        private RelativeLayout hahaButton;
        private LinearLayout adLayout;

        public PostHolder(View itemView, final PostActionListener listener) {
            super(itemView);
            previewImage = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_preview);
            titleText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_title);
            captionText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_caption);
            dateText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_social_date_time);
            likeButton = itemView.findViewById(cas.winter.photo.editor.R.id.btn_item_social_like);
            commentButton = itemView.findViewById(cas.winter.photo.editor.R.id.btn_item_social_comment);
            likeCountText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_like_total);
            commentCountText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_comment);
            followButton = itemView.findViewById(cas.winter.photo.editor.R.id.btn_item_social_follow);
            avatarImage = itemView.findViewById(cas.winter.photo.editor.R.id.imv_social_avatar);
            likeCountIcon = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_like_total);
            likeText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_like_btn);
            likeIcon = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_like_btn);
            dotText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_dot);
            editButton = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_edit_post);
            selectedIcon = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_selected);
            Switch hideSwitch = itemView.findViewById(cas.winter.photo.editor.R.id.swc_item_social_hide);
            gifLoadingIcon = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_gif_loading);
            loadingAnimation = itemView.findViewById(cas.winter.photo.editor.R.id.lav_item_social_loading);
            hahaButton = itemView.findViewById(cas.winter.photo.editor.R.id.btn_item_social_not_funny);
            hahaIcon = itemView.findViewById(cas.winter.photo.editor.R.id.imv_item_social_not_funny);
            hahaCountLayout = itemView.findViewById(cas.winter.photo.editor.R.id.ll_item_social_not_funny_total);
            hahaCountText = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_not_funny_total);
            adLayout = itemView.findViewById(cas.winter.photo.editor.R.id.ll_item_social_ad);

            Button addMoreLikeButton = itemView.findViewById(cas.winter.photo.editor.R.id.btn_item_social_add_more_like);
            Switch hideCategorySwitch = itemView.findViewById(cas.winter.photo.editor.R.id.swc_item_social_hide_category);
            LinearLayout hashTagLayout = itemView.findViewById(cas.winter.photo.editor.R.id.ll_item_social_hide_category);

            // Highlights hashtags in the caption with the highlight colour. Clicks go to the
            // listener passed to this constructor, not to one set later through setListener.
            hashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(itemView.getContext(),
                    R.color.hash_tag_highlight),
                    new HashTagHelper.OnHashTagClickListener() {
                        @Override
                        public void onHashTagClicked(String hashTag) {
                            if (listener != null) {
                                listener.onHashTagClick(hashTag);
                            }
                        }
                    });

            // Attached once per holder, so each caption set on captionText during bind is handled
            // by this same helper.
            hashTagHelper.handle(captionText);
        }

        /**
         * Returns the hashtags the helper finds in the caption text currently shown, which
         * onHahaClick and onEditClick pass on.
         */
        private List<String> getSelectedTags() {
            return hashTagHelper.getAllHashTags();
        }

    }

    /**
     * The footer row. Its progress bar visibility follows loadingHidden each time it is bound.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Asset views for a Facebook native ad. bindFacebookAd fills them and registers the title and
     * call-to-action button as clickable.
     */
    public static class FacebookAdHolder extends RecyclerView.ViewHolder {
        LinearLayout choicesContainer;
        ImageView iconView;
        TextView titleView;
        TextView bodyView;
        TextView socialContextView;
        TextView sponsoredView;
        com.facebook.ads.MediaView mediaView;
        Button callToActionButton;

        public FacebookAdHolder(View itemView) {
            super(itemView);

            choicesContainer = itemView.findViewById(cas.winter.photo.editor.R.id.ad_choices_container);
            iconView = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_icon);
            titleView = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_title);
            mediaView = (com.facebook.ads.MediaView) itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_media);
            socialContextView = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_social_context);
            bodyView = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_body);
            sponsoredView = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_sponsored_label);
            callToActionButton = itemView.findViewById(cas.winter.photo.editor.R.id.native_ad_call_to_action);
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView once. bindAdMobAd later reads them
     * back through the ad view's getters and casts them to TextView, Button, ImageView or
     * RatingBar, so the layout must use those widget types.
     */
    public static class AdMobAdHolder extends RecyclerView.ViewHolder {

        private UnifiedNativeAdView adView;
        private TextView dotLabel;

        public AdMobAdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(cas.winter.photo.editor.R.id.ad_view);
            MediaView mediaView = adView.findViewById(cas.winter.photo.editor.R.id.ad_media);
            adView.setMediaView(mediaView);
            // When the media view adds an ImageView child for an image ad, that image gets a fixed
            // height from a dimension resource and centre-crop scaling, so every AdMob row has a
            // bounded height.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.height = (int) parent.getContext().getResources().getDimension(R.dimen.max_height_media_view_admob);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.requestLayout();
                    }

                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });

            adView.setHeadlineView(adView.findViewById(cas.winter.photo.editor.R.id.ad_headline));
            adView.setBodyView(adView.findViewById(cas.winter.photo.editor.R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(cas.winter.photo.editor.R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(cas.winter.photo.editor.R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(cas.winter.photo.editor.R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(cas.winter.photo.editor.R.id.ad_stars));
            adView.setStoreView(adView.findViewById(cas.winter.photo.editor.R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(cas.winter.photo.editor.R.id.ad_advertiser));

            // Separator between price and store. bindAdMobAd shows it only when both are present.
            dotLabel = itemView.findViewById(cas.winter.photo.editor.R.id.txt_item_social_ad_dot);

        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    /**
     * Hosts an ad view that already exists in the item list. The bind code moves that view into
     * this container.
     */
    public static class RectangleAdHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        public RectangleAdHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(cas.winter.photo.editor.R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * The inflated root is itself the RecyclerView, so the item layout's root must be a
     * RecyclerView or the cast fails. The strip scrolls horizontally and keeps one HashTagAdapter
     * for the life of the holder.
     */
    public static class TagListHolder extends RecyclerView.ViewHolder {

        RecyclerView list;
        HashTagAdapter tagAdapter;

        public TagListHolder(View itemView) {
            super(itemView);

            list = (RecyclerView) itemView;
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            tagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            list.setAdapter(tagAdapter);
        }
    }

    /**
     * Uses the same root layout as the tag strip, but with a category adapter and spacing between
     * items.
     */
    public static class CategoryListHolder extends RecyclerView.ViewHolder {

        RecyclerView list;
        HashTagCategoryAdapter categoryAdapter;

        public CategoryListHolder(View itemView) {
            super(itemView);

            list = (RecyclerView) itemView;
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new HashTagCategoryAdapter(itemView.getContext());
            list.setAdapter(categoryAdapter);

            // SpacingItemDecoration gets this pixel spacing and 1 as its second argument.
            int spacing = (int) itemView.getContext().getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            list.addItemDecoration(new SpacingItemDecoration(spacing, 1));
        }
    }

    public void hideLoadingItem() {
        // getLastPosition is read while the footer still counts, so it is the footer slot that is
        // reported as removed. loadingHidden also hides the progress bar if the footer row is
        // bound again.
        int footerPosition = getLastPosition();
        loadingHidden = true;
        loadingItemEnabled = false;
        notifyItemRemoved(footerPosition);
    }

    /**
     * Last adapter position, including the footer when it is enabled. With an empty list and no
     * footer this is -1.
     */
    private int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * The footer is checked first because position getItemCount()-1 has no matching element in
     * items. For example, with 10 items and the footer on, getItemCount is 11, so position 10 is
     * the footer and positions 0 to 9 go to getItemType.
     */
    @Override
    public int getItemViewType(int position) {
        if (loadingItemEnabled) {
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_LOADING_FOOTER;
            } else {
                return getItemType(position);
            }
        } else {
            return getItemType(position);
        }
    }

    /**
     * The order of the checks matters: null first, then the ad classes, then inner lists. Anything
     * else is treated as a post, and onBindViewHolder casts it to Post.
     */
    private int getItemType(int position) {
        Object object = items.get(position);
        if (object == null) {
            // A null element becomes an ad row whose holder type depends on AdManager.
            // onBindViewHolder skips null elements, so such a row shows its inflated layout
            // without ad content.
            if (!AdManager.getInstance().useAdMob()) {
                return VIEW_TYPE_FACEBOOK_ADS;
            } else {
                return VIEW_TYPE_ADMOB_ADS;
            }
        } else if (object instanceof com.google.android.gms.ads.AdView) {
            return VIEW_TYPE_ADMOB_ADS_CUSTOM;
        } else if (object instanceof Mrec) {
            return VIEW_TYPE_STARTAPP_ADS_CUSTOM;
        } else if (object instanceof UnifiedNativeAd) {
            return VIEW_TYPE_ADMOB_ADS;
        } else if (object instanceof NativeAd) {
            return VIEW_TYPE_FACEBOOK_ADS;
        } else if (object instanceof List) {
            // An empty inner list becomes a tag strip. Otherwise only the first element is
            // checked. For example, ["#art"] gives a tag strip, and [HashTagCategory, ...] gives a
            // category strip.
            List list = (List) object;
            if (list.size() <= 0) {
                return VIEW_TYPE_TAG_LIST;
            } else {
                if (!(list.get(0) instanceof HashTagCategory)) {
                    return VIEW_TYPE_TAG_LIST;
                } else {
                    return VIEW_TYPE_CATEGORY_LIST;
                }
            }
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }


    /**
     * Any view type not named here, including VIEW_TYPE_NORMAL, gets the post layout. PostHolder
     * receives the listener set at this moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_bottom, parent, false);
            return new LoadingHolder(itemView);

        } else if (viewType == VIEW_TYPE_FACEBOOK_ADS) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads, parent, false);
            return new FacebookAdHolder(itemView);
        } else if (viewType == VIEW_TYPE_ADMOB_ADS) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads_admob_unified, parent, false);
            return new AdMobAdHolder(itemView);
        } else if (viewType == VIEW_TYPE_ADMOB_ADS_CUSTOM || viewType == VIEW_TYPE_STARTAPP_ADS_CUSTOM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_ads_rectangle, parent, false);
            return new RectangleAdHolder(itemView);
        } else if (viewType == VIEW_TYPE_CATEGORY_LIST) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new CategoryListHolder(itemView);
        } else if (viewType == VIEW_TYPE_TAG_LIST) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social_hash_tag_text, parent, false);
            return new TagListHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_social, parent, false);
            return new PostHolder(itemView, listener);
        }

    }

    /**
     * Hides the animation and cancels it, so it does not keep running while hidden. A null view is
     * allowed because the layout may not contain it.
     */
    private void hideLoadingAnimation(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
        }
    }

    /**
     * Reloads the animation from the "loading.json" asset and loops it on each call. The view is
     * shown after playback starts.
     */
    private void showLoadingAnimation(LottieAnimationView animationView) {
        if (animationView != null) {
            animationView.setAnimation("loading.json");
            animationView.loop(true);
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the animation view without cancelling it, unlike hideLoadingAnimation.
     */
    private void hideView(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * The type is computed again from the position, so it matches the holder that
     * onCreateViewHolder built for that same type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_LOADING_FOOTER) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            loadingHolder.progressBar.setVisibility(loadingHidden ? View.GONE : View.VISIBLE);
        } else if (type == VIEW_TYPE_FACEBOOK_ADS) {
            // An ad type can come from a null element. Null elements are skipped here, so the
            // holder keeps whatever it showed before or stays empty.
            if (items.get(position) != null) {
                bindFacebookAd((FacebookAdHolder) holder, (NativeAd) items.get(position));
            }
        } else if (type == VIEW_TYPE_ADMOB_ADS) {
            if (items.get(position) != null) {
                AdMobAdHolder adHolder = (AdMobAdHolder) holder;
                bindAdMobAd((UnifiedNativeAd) items.get(position), adHolder.getAdView(), adHolder);
            }
        } else if (type == VIEW_TYPE_STARTAPP_ADS_CUSTOM) {
            if (items.get(position) != null) {
                Mrec mrec = (Mrec) items.get(position);
                RectangleAdHolder rectangleHolder = (RectangleAdHolder) holder;
                // The container may still hold the ad view of the element it showed before being
                // recycled. It is emptied first so it holds only this row's ad.
                if (rectangleHolder.container.getChildCount() > 0) {
                    rectangleHolder.container.removeAllViews();
                }
                // The ad view may still sit in the container of the holder that showed it before.
                if (mrec.getParent() != null) {
                    ((ViewGroup) mrec.getParent()).removeView(mrec);
                }
                rectangleHolder.container.addView(mrec);
            }
        } else if (type == VIEW_TYPE_ADMOB_ADS_CUSTOM) {
            if (items.get(position) != null) {
                final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) items.get(position);
                final RectangleAdHolder rectangleHolder = (RectangleAdHolder) holder;
                if (rectangleHolder.container.getChildCount() > 0) {
                    rectangleHolder.container.removeAllViews();
                }
                // A view can have only one parent, so the ad view is detached from its current
                // container before it is added here. Otherwise addView would throw.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                rectangleHolder.container.addView(adView);
                // A new ad request is sent every time this row is bound, including when it scrolls
                // back into view.
                adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        } else if (type == VIEW_TYPE_CATEGORY_LIST) {
            if (items.get(position) != null) {
                CategoryListHolder categoryListHolder = (CategoryListHolder) holder;
                // The cast is unchecked. getItemType has already ensured that the first element is
                // a HashTagCategory.
                List<HashTagCategory> hashTagCategories = (List<HashTagCategory>) items.get(position);
                categoryListHolder.categoryAdapter.setCategories(hashTagCategories);
            }
        } else if (type == VIEW_TYPE_TAG_LIST) {
            if (items.get(position) != null) {
                TagListHolder tagListHolder = (TagListHolder) holder;
                final List<String> hashTags = (List<String>) items.get(position);
                // The select listener is set again on every bind and reads the adapter's listener
                // field when a tag is selected, so it always calls the current listener.
                tagListHolder.tagAdapter.setSelectListener(new HashTagAdapter.HashTagSelectListener() {
                    @Override
                    public void onHashTagSelected(String hashTag) {
                        if (listener != null) {
                            listener.onTagClick(hashTag);
                        }
                    }
                });
                tagListHolder.tagAdapter.setHashTags(hashTags);
            }
        } else if (type == VIEW_TYPE_NORMAL) {
            // Every field set below is reset or overwritten on each bind, because a recycled
            // holder still shows the previous post's state.
            final PostHolder postHolder = (PostHolder) holder;
            final Post post = (Post) items.get(position);
            // A GIF request still pending for the row's earlier post must not fill this row, nor
            // leave its loading animation running.
            Glide.with(context).clear(postHolder.previewImage);
            hideLoadingAnimation(postHolder.loadingAnimation);

            // Defaults before the parity pairing below. Which of the two values a row uses is
            // decided later by the parity of its position.
            int placeholderColor = cas.winter.photo.editor.R.color.place_holder_even;
            int placeholderDrawable = R.drawable.place_holder_item_even;

            // With startsEven and alternateStyle both true, even positions use
            // R.color.place_holder_even and odd positions use R.color.place_holder_odd. With
            // alternateStyle false, odd positions use R.drawable.place_holder_item_even.
            if (startsEven) {
                if (alternateStyle) {
                    placeholderColor = R.color.place_holder_odd;
                }
                placeholderDrawable = R.color.place_holder_even;
            } else {
                if (alternateStyle) {
                    placeholderColor = R.drawable.place_holder_item_odd;
                } else {
                    placeholderColor = R.drawable.place_holder_item_even;
                }
            }

            // Image type 1 is the GIF case. The loaded flag is cleared on every bind, so the first
            // tap after any rebind loads the GIF again through toggleGif, and the GIF icon is
            // shown as a hint.
            if (post.imageType == 1) {
                post.setLoadedGif(false);
                postHolder.gifLoadingIcon.setVisibility(View.VISIBLE);
                RequestCreator creator = Picasso.with(context)
                        .load(post.imagePath);
                if (creator != null) {
                    // Tagging every request with the context lets Picasso pause, resume or cancel
                    // all of these requests as one group.
                    creator.tag(context);

                    // The same value serves as placeholder, error image and, when colorBackground
                    // is set, the view background, so transparent or fitted images show that
                    // colour around them.
                    if (position % 2 == 0) {
                        creator.placeholder(placeholderDrawable);
                        creator.error(placeholderDrawable);
                        if (colorBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderDrawable);
                        }
                    } else {
                        creator.placeholder(placeholderColor);
                        creator.error(placeholderColor);
                        if (colorBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderColor);
                        }
                    }

                    if (roundCorners) {
                        // The second argument is the margin, here zero, so corners are rounded at
                        // the image edge.
                        creator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }

                    if (fitImages) {
                        // fit resizes the image to the view's measured size, so the request waits
                        // until the view has been laid out.
                        creator.fit();
                    }
                    creator.into(postHolder.previewImage);
                }
            } else {
                // A recycled row may have been a GIF row with its loading animation and icon
                // showing, so both are hidden here.
                hideLoadingAnimation(postHolder.loadingAnimation);
                postHolder.gifLoadingIcon.setVisibility(View.GONE);
                RequestCreator creator = Picasso.with(context)
                        .load(post.imagePath);
                if (creator != null) {
                    creator.tag(context);

                    if (position % 2 == 0) {
                        creator.placeholder(placeholderDrawable);
                        creator.error(placeholderDrawable);
                        if (colorBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderDrawable);
                        }
                    } else {
                        creator.placeholder(placeholderColor);
                        creator.error(placeholderColor);
                        if (colorBackground) {
                            postHolder.previewImage.setBackgroundResource(placeholderColor);
                        }
                    }

                    if (roundCorners) {
                        creator.transform(new RoundedCornersTransformation(cornerRadius, 0));
                    }

                    if (fitImages) {
                        creator.fit();
                    }
                    creator.into(postHolder.previewImage);
                }
            }

            // A recycled row drops the earlier author's avatar, name and taps first.
            Picasso.with(context).cancelRequest(postHolder.avatarImage);
            postHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            postHolder.titleText.setText(null);
            postHolder.titleText.setOnClickListener(null);
            postHolder.avatarImage.setOnClickListener(null);
            if (post.author != null) {
                // A new avatar is requested only for a non-empty URL; a null or empty URL keeps
                // the default avatar.
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    RequestCreator avatarCreator = Picasso.with(this.context)
                            .load(post.author.avatarUrl);
                    avatarCreator.placeholder(R.drawable.ic_avatar_user_2);
                    avatarCreator.error(R.drawable.ic_avatar_user_2);
                    avatarCreator.fit();
                    avatarCreator.into(postHolder.avatarImage);
                }

                // Both the name and the avatar open the author. The name becomes clickable only
                // when a display name exists.
                if (post.author.getDisplayName() != null) {
                    postHolder.titleText.setText(post.author.getDisplayName());
                    postHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAuthorClick(post, position);
                            }
                        }
                    });
                }

                postHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAuthorClick(post, position);
                        }
                    }
                });
            } else {
                // The callback is invoked during binding, each time this row is bound, and the
                // avatar and name keep the defaults set above.
                if (listener != null) {
                    listener.onNoAuthor(post, position);
                }
            }

            // A null or empty caption hides the caption view, so no space is kept for it.
            if (post.caption != null && !post.caption.equals("")) {
                postHolder.captionText.setVisibility(View.VISIBLE);
                postHolder.captionText.setText(post.caption);
            } else {
                postHolder.captionText.setVisibility(View.GONE);
            }

            // Only negative values are shown, and they are formatted from their negation. For
            // example, a dateTime of -1500 is passed to TimeFormatter as 1500, while zero or any
            // positive value hides the date.
            if (post.dateTime < 0) {
                postHolder.dateText.setVisibility(View.VISIBLE);
                postHolder.dateText.setText(TimeFormatter.format(context, -post.dateTime));
            } else {
                postHolder.dateText.setVisibility(View.GONE);
            }

            // On a GIF post, a tap plays or stops the animation instead of reporting an image
            // click.
            postHolder.previewImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (post.imageType == 1) {
                        toggleGif(post, postHolder, true);
                    } else {
                        if (listener != null) {
                            listener.onPostImageClick(post, position);
                        }
                    }
                }
            });

            // The layout may lack the selected icon, hence the null check.
            if (postHolder.selectedIcon != null) {
                if (position == selectedPosition) {
                    postHolder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    postHolder.selectedIcon.setVisibility(View.GONE);
                }
            }

            // These handlers capture the bind-time position. After removeItem, the range-changed
            // notification rebinds the following rows so their positions are captured again.
            postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLikeClick(post, position);
                    }
                }
            });

            postHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCommentClick(post, position);
                    }
                }
            });

            postHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFollowClick(post, position);
                    }
                }
            });

            // Counts come from the list sizes. In normal mode 1 gives "1 like" and 3 gives "3
            // likes", while hahaMode shows just "3". The tap handlers are set only while the total
            // is shown.
            if (post.likedList != null && post.likedList.size() > 0) {
                postHolder.likeCountText.setVisibility(View.VISIBLE);
                postHolder.likeCountIcon.setVisibility(View.VISIBLE);

                if (hahaMode) {
                    postHolder.likeCountIcon.setImageResource(R.drawable.ic_haha_total);
                    postHolder.likeCountText.setText("" + post.likedList.size());
                } else {
                    postHolder.likeCountIcon.setImageResource(R.drawable.ic_love_press);
                    postHolder.likeCountText.setText("" + post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }

                postHolder.likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLikeTotalClick(post, position);
                        }
                    }
                });

                postHolder.likeCountIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLikeTotalClick(post, position);
                        }
                    }
                });
            } else {
                postHolder.likeCountText.setVisibility(View.GONE);
                postHolder.likeCountIcon.setVisibility(View.GONE);
            }

            // In hahaMode the like button keeps the fixed label "Haha" and shows its state only
            // through the icon.
            if (hahaMode) {
                postHolder.likeText.setText("Haha");
                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha_pressed);
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha);
                }
                postHolder.hahaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onHahaClick(postHolder.getSelectedTags(), post, position);
                        }
                    }
                });

                // The not-funny icon is shown as pressed only when there is a signed-in user, the
                // post has an author, and isNotFunnyByUser returns true for that user.
                User user = AppSession.currentUser;
                if (user == null) {
                    postHolder.hahaIcon.setImageResource(R.drawable.ic_not_funny);
                } else {
                    if (post.author == null) {
                        postHolder.hahaIcon.setImageResource(R.drawable.ic_not_funny);
                    } else if (post.isNotFunnyByUser(user.userId)) {
                        postHolder.hahaIcon.setImageResource(R.drawable.ic_not_funny_pressed);
                    } else {
                        postHolder.hahaIcon.setImageResource(R.drawable.ic_not_funny);
                    }
                }

                // The not-funny total appears only when it is above zero. Otherwise the whole
                // count layout is hidden, not just its text.
                postHolder.hahaButton.setVisibility(View.VISIBLE);

                int totalHaha = post.getNotFunnyCount();
                if (totalHaha > 0) {
                    postHolder.hahaCountText.setText("" + totalHaha);
                    postHolder.hahaCountLayout.setVisibility(View.VISIBLE);
                } else {
                    postHolder.hahaCountLayout.setVisibility(View.GONE);
                }

            } else {
                // Outside hahaMode, the not-funny button and its count are hidden, and the like
                // button shows a Like or Unlike label together with the matching icon.
                postHolder.hahaCountLayout.setVisibility(View.GONE);
                postHolder.hahaButton.setVisibility(View.GONE);

                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_loved);
                    postHolder.likeText.setText("Unlike");
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_love);
                    postHolder.likeText.setText("Like");
                }
            }

            // Plural wording follows the same rule as likes, for example "1 comment" and "2
            // comments". The dot separator is shown only together with the comment total.
            if (post.commentList != null && post.commentList.size() > 0) {
                postHolder.commentCountText.setVisibility(View.VISIBLE);
                postHolder.dotText.setVisibility(View.VISIBLE);
                postHolder.commentCountText.setText("" + post.commentList.size() + (post.commentList.size() > 1 ? " comments" : " comment"));
                postHolder.commentCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCommentClick(post, position);
                        }
                    }
                });
            } else {
                postHolder.commentCountText.setVisibility(View.GONE);
                postHolder.dotText.setVisibility(View.GONE);
            }

            // With no signed-in user the button always reads Follow. With a user, it is hidden on
            // authorless posts and on the user's own posts, and otherwise reads Following or
            // Follow depending on isFollowedByUser.
            User user = AppSession.currentUser;
            if (user == null) {
                postHolder.followButton.setVisibility(View.VISIBLE);
                postHolder.followButton.setText(context.getResources().getString(R.string.follow));
            } else {
                if (post.author == null) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.userId.equals(user.userId)) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else {
                    if (post.author.isFollowedByUser(AppSession.currentUser.userId)) {
                        postHolder.followButton.setVisibility(View.VISIBLE);
                        postHolder.followButton.setText(context.getResources().getString(R.string.following));
                    } else {
                        postHolder.followButton.setVisibility(View.VISIBLE);
                        postHolder.followButton.setText(context.getResources().getString(R.string.follow));
                    }
                }
            }

            // All four conditions must hold. Any missing user or author, a different author, or
            // showEditButton being false hides the button.
            if (AppSession.currentUser != null && post.author != null && (AppSession.currentUser.userId.equals(post.author.userId)) && showEditButton) {
                postHolder.editButton.setVisibility(View.VISIBLE);
                postHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onEditClick(view, post, position, postHolder.getSelectedTags());
                        }
                    }
                });
            } else {
                postHolder.editButton.setVisibility(View.GONE);
            }

            // Post rows always hide their ad slot here.
            postHolder.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The ad is unregistered first because this ad may still be registered with another holder, or
     * this holder with another ad, from an earlier bind.
     */
    private void bindFacebookAd(FacebookAdHolder holder, NativeAd nativeAd) {
        nativeAd.unregisterView();

        holder.titleView.setText(nativeAd.getAdvertiserName());

        if (holder.bodyView != null) {
            holder.bodyView.setText(nativeAd.getAdBodyText());
        }

        holder.socialContextView.setText(nativeAd.getAdSocialContext());

        holder.callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        holder.callToActionButton.setText(nativeAd.getAdCallToAction());

        holder.sponsoredView.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices view is added only when the container is empty, so a reused holder keeps
        // the one it already has.
        if (holder.choicesContainer.getChildCount() <= 0) {
            holder.choicesContainer.addView(new AdChoicesView(holder.itemView.getContext(), nativeAd, true), 0);
        }

        //Collect all clickables view to register for a native ad
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.titleView);
        clickableViews.add(holder.callToActionButton);
        // Registers the whole row, with the media and icon views. Only the title and
        // call-to-action button are passed as clickable views.
        nativeAd.registerViewForInteraction(holder.itemView, holder.mediaView, holder.iconView, clickableViews);
    }

    /**
     * The casts rely on the widget types registered in the AdMobAdHolder constructor. setNativeAd
     * is called last, after every asset view has been filled.
     */
    private void bindAdMobAd(UnifiedNativeAd adMobAd, UnifiedNativeAdView adView, AdMobAdHolder holder) {
        ((TextView) adView.getHeadlineView()).setText(adMobAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(adMobAd.getBody());
        ((Button) adView.getCallToActionView()).setText(adMobAd.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image icon = adMobAd.getIcon();

        // INVISIBLE keeps the icon's space in the layout, so the text does not shift when an ad
        // has no icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // With neither price nor store, all three views become INVISIBLE and keep their space.
        // With only one of them, the other view and the dot are GONE. With both, the dot is shown
        // between them.
        if (adMobAd.getPrice() == null && adMobAd.getStore() == null) {
            holder.dotLabel.setVisibility(View.INVISIBLE);

            adView.getPriceView().setVisibility(View.INVISIBLE);

            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            if (adMobAd.getPrice() != null && adMobAd.getStore() != null) {
                holder.dotLabel.setVisibility(View.VISIBLE);
            } else {
                holder.dotLabel.setVisibility(View.GONE);
            }

            if (adMobAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(adMobAd.getPrice());
            }

            if (adMobAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(adMobAd.getStore());
            }
        }

        // Missing rating and advertiser collapse with GONE, unlike the icon.
        if (adMobAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(adMobAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (adMobAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(adMobAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(adMobAd);

    }

    /**
     * Removes the element from the shared list, animates its removal and rebinds the rows from
     * that position onward, so their click handlers capture their new positions. For example,
     * removing position 3 shifts the old position 4 to 3.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Tag strips and all post-row taps use the new listener from their next bind on. Caption
     * hashtags in existing holders keep the listener those holders were created with.
     */
    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    /**
     * One more than the list size while the footer is enabled. For example, 0 items with the
     * footer on gives 1, which is the footer row alone.
     */
    @Override
    public int getItemCount() {
        if (loadingItemEnabled) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }
}
