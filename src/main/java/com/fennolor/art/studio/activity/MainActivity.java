/*
 * Home screen that turns each way of choosing a picture into a launch of the frame editor, the
 * save screen or a collage, and also hosts the community tabs. Buttons, pack lists and favorites
 * first store a selection in the selected* fields and then request an image. onActivityResult
 * hands the returned image to one of two ImagePicker instances: the primary one leads to
 * FrameEditorActivity with the selection as extras, the share one to SaveActivity. Pack lists and
 * ads are built in onCreate when StatusService.status is nonzero, otherwise when StatusReceiver
 * gets the service's broadcast. Bottom tabs switch three fragment containers through selectTab
 * behind LoginChecker, and a Firebase listener on the user record raises the feed badge and the
 * notification snackbar.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.adapter.ItemAdapter;
import com.fennolor.art.studio.ads.AdCallback;
import com.fennolor.art.studio.ads.AdProvider;
import com.fennolor.art.studio.ads.NativeAdManager;
import com.fennolor.art.studio.collage.CollageFragment;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.ui.FeedFragment;
import com.fennolor.art.studio.community.ui.LeaderBoardFragment;
import com.fennolor.art.studio.community.ui.NotificationFragment;
import com.fennolor.art.studio.community.ui.ProfileFragment;
import com.fennolor.art.studio.community.ui.RegisterFragment;
import com.fennolor.art.studio.community.ui.SocialFragment;
import com.fennolor.art.studio.community.utils.LoginChecker;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.fennolor.art.studio.community.utils.TutorialHelper;
import com.fennolor.art.studio.data.MainCallback;
import com.fennolor.art.studio.data.MediaItem;
import com.fennolor.art.studio.effect.BuyPremiumDialogFragment;
import com.fennolor.art.studio.effect.BuyPremiumFragment;
import com.fennolor.art.studio.effect.CollectionFragment;
import com.fennolor.art.studio.effect.EffectFragment;
import com.fennolor.art.studio.favorite.FavoriteData;
import com.fennolor.art.studio.favorite.FavoriteStore;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.helper.ImageUtils;
import com.fennolor.art.studio.helper.picker.ImagePicker;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.util.DialogHelper;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.util.PackRepository;
import com.fennolor.art.studio.util.UriUtils;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import permission.request.PermissionCallback;

/**
 * Implements MainCallback. onItemClick depends on isFrameMode, which showThumbnailFragment sets,
 * so the last thumbnail list opened decides whether a click selects a frame pack or a sticker
 * pack. onTextSelected and onIndexSelected do nothing in this activity.
 */
public class MainActivity extends AppCompatActivity
        implements MainCallback {
    /**
     * Image pick whose result goes to primaryImagePicker and on to the editor. makeMeme, the pack
     * lists, the favorites, the shop results and the edit and frame buttons all use this code.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 123;

    /**
     * Image pick whose result goes to shareImagePicker, which opens SaveActivity instead of the
     * editor.
     */
    private static final int PICK_IMAGE_REQUEST_CODE_FOR_SHARING = 1905;

    /**
     * Camera capture. Its photo is read back from the temp file that openCamera named, not from
     * the returned intent.
     */
    private static final int CAMERA_REQUEST_CODE = 54;

    /**
     * ShopActivity result for the sticker shop. The pack id arrives in the is_use_sticker extra
     * and becomes selectedSticker.
     */
    private static final int GET_MORE_STICKERS_CODE = 2911;

    /**
     * ShopActivity result for the frame shop. It reads the same is_use_sticker extra, but the id
     * becomes a frame pack with type 2.
     */
    private static final int GET_MORE_FRAMES_CODE = 3011;

    /**
     * FrameEditorActivity result. In onActivityResult its only effect is loading an interstitial
     * ad, whatever the result code.
     */
    private static final int LAUNCH_EDITOR_REQUEST_CODE = 404;

    /**
     * Milliseconds after a first unhandled back press during which a second press finishes the
     * activity.
     */
    private static final long BACK_PRESSED_DELAY = 2000L;

    /**
     * Created by initImagePickers. openFrameEditor reads its imagePath, and the camera branch of
     * onActivityResult writes that path directly.
     */
    private ImagePicker primaryImagePicker;

    /**
     * Picker for the instant-share button. Its callback builds the SaveActivity intent from its
     * own imagePath.
     */
    private ImagePicker shareImagePicker;

    /**
     * Replaced on each first back press. Earlier posted runnables still run and only reset
     * isExitPending.
     */
    private Handler backPressHandler;

    /**
     * Sticker pack id to open the editor with, or null for none. resetSelection clears it, and
     * openFrameEditor clears it again after each launch.
     */
    private String selectedSticker;

    /**
     * Sticker index inside selectedSticker. It stays -1 unless a favorite supplies a position.
     */
    private int selectedStickerPos = -1;

    /**
     * Frame mode sent to the editor. Values set here are -1 (none), -2 (edit button), -3 (frame
     * button or openButton extra), 0 (built-in favorite frames) and 2 (frame pack).
     */
    private int selectedFrameType = -1;

    /**
     * Frame pack id. The selectedPackFrame and selectedFrameRes extras are sent only while it is
     * non-null.
     */
    private String selectedFramePack;

    /**
     * Frame index inside selectedFramePack. Only the favorites fallback sets it, to the clicked
     * position.
     */
    private int selectedFrameRes = -1;

    /**
     * Set only by makeMeme. resetSelection clears it, but openFrameEditor does not, so it lasts
     * until the next reset.
     */
    private boolean isMeme;

    /**
     * True for BACK_PRESSED_DELAY after a back press that no fragment consumed.
     */
    boolean isExitPending = false;

    /**
     * Progress overlay toggled by showProgress and hideProgress, and handed to LoginChecker for
     * its login flow.
     */
    private View progressDialogView;

    private LoginChecker loginChecker;

    /**
     * Frame-versus-sticker mode of the thumbnail list opened most recently. onItemClick reads it.
     */
    private boolean isFrameMode;

    /**
     * Registered in onCreate only while StatusService.status is 0. A non-null value is what tells
     * onDestroy to unregister it.
     */
    private StatusReceiver statusReceiver;

    /**
     * Feed, profile and leader board containers. selectTab shows at most one of them, and
     * onBackPressed forwards to their fragments only while the container is VISIBLE.
     */
    private FrameLayout feedsFragmentContainer;

    private FrameLayout profileFragmentContainer;

    private FrameLayout leaderBoardFragmentContainer;

    /**
     * Dot on the home screen's feed button. The user listener shows it when the unread count
     * rises, and opening the feed or hideFeedBadge clears it.
     */
    private View feedBadgeView;

    /**
     * On a successful social action it closes an open feed fragment. Cancel does nothing.
     */
    private SocialFragment.Callback socialCallback = new SocialFragment.Callback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onSuccess() {
            FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(MainActivity.this);
            if (feedFragment != null)
                feedFragment.close();

        }
    };

    /**
     * Built once in onCreate and shown again each time the unread count rises. Its OK action opens
     * the notification fragment and keeps a reference in notificationFragment.
     */
    private Snackbar notificationSnackbar;

    /**
     * Stays null until the snackbar action runs. onBackPressed checks it for null before asking
     * whether it is visible.
     */
    private NotificationFragment notificationFragment;

    /**
     * Set by markLeaderBoardPending. The next leader board tab click that finds an existing
     * fragment consumes it by calling handleBack on that fragment.
     */
    private boolean isLeaderBoardPending;

    /**
     * Makes setupPackLists run its body once. Both onCreate and every status 1 broadcast can call
     * it.
     */
    private boolean isStickerListLoaded;

    /**
     * Rows are tabs (0 home, 1 feed, 2 leader board, 3 profile). selectTab gives the tab it leaves
     * column 0 (pink) and the tab it selects column 1 (white).
     */
    private int[][] tabIcons = {{R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}
    };

    /**
     * Tab that selectTab marked last. It starts at home, whose indicator is assumed shown by the
     * layout.
     */
    private int currentTab = 0;

    /**
     * Loading placeholder for the native ad slot. It is stopped and hidden when either native load
     * finishes, and paused or resumed with the activity only while still visible.
     */
    private ShimmerFrameLayout socialShimmerContainer;

    /**
     * Shared ad manager for native, sponsored and interstitial ads. It is also passed into the
     * feed, leader board, profile, gallery and collage fragments, and released in onDestroy.
     */
    private NativeAdManager adsManager = new NativeAdManager();

    /**
     * Non-null once attachUserListener has run. removeUserListener never clears it, so a later
     * attach is skipped.
     */
    private ValueEventListener userDataListener;
    private View navigationBarView;
    private View rootLayout;
    /**
     * Tab buttons and selection indicators, looked up on the first selectTab call and indexed like
     * tabIcons.
     */
    private ImageButton[] tabButtons;
    private View[] tabIndicators;

    /**
     * Label that openFrameEditor logs under HomeButton. It is cleared after each launch so a pick
     * is logged once.
     */
    private String analyticsSource;


    /**
     * Target of PrimaryPickCallback, reached once the primary picker holds an image path.
     */
    private void launchEditor() {
        openFrameEditor();
    }

    /**
     * Orientation read from the last image returned to onActivityResult, passed to both the editor
     * and SaveActivity. If reading fails, the previous value is kept.
     */
    private int orientationImage = 0;

    // Shows the meme fragment on every other call while the counter is below 10
    private boolean showMemeFragmentIfDue() {
        // Worked counts: a stored count of 0 becomes 1 with no popup; 1 becomes 2 and the popup
        // shows; and so on up to 9, which becomes 10 and shows. At 10 the count is even and no
        // longer grows, so the popup never shows again.
        boolean isPremium = PremiumChecker.isPremium(this);
        // The counter is touched only when the application holds an interstitial ad and a
        // non-empty ad unit id and the user is not premium. Otherwise the method returns false
        // with no side effects.
        if (((MainApplication) getApplication()).interstitialAd != null && !TextUtils.isEmpty(((MainApplication) getApplication()).adUnitId) && !isPremium) {
            int memePopupShown = PremiumChecker.getMemePopupCount(this);
            if (memePopupShown % 2 == 0) {
                if (memePopupShown < 10) {
                    PremiumChecker.setMemePopupCount(this, ++memePopupShown);
                }
                return false;
            } else {
                if (memePopupShown < 10) {
                    PremiumChecker.setMemePopupCount(this, ++memePopupShown);
                }
                FullscreenLauncher.showMemeFragment(this, R.id.fml_main_make_meme_fragment);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Opens the page through the installed app's web-modal URI scheme when that app's version code
     * is at or above the threshold, and through a browser URL otherwise.
     */
    private void openFacebookPage() {
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExamplePage")));
            } else {
                openUrl("https://www.facebook.com/ExamplePage");
            }
        } catch (PackageManager.NameNotFoundException e) {
            openUrl("https://www.facebook.com/ExamplePage");
        } catch (Exception e) {
            openUrl("https://www.facebook.com/ExamplePage");
        }
    }

    /**
     * Called before each new selection so a leftover field from an earlier pick, such as a sticker
     * pack when a frame is chosen next, does not reach the editor.
     */
    private void resetSelection() {
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        isMeme = false;
    }

    /** The meme popup's make button: a pick that opens the editor in meme mode. */
    public void makeMeme() {
        resetSelection();
        // Set after the reset, because resetSelection clears isMeme.
        isMeme = true;
        requestImagePick(PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Takes the primary provider's native id, or the secondary provider's when the primary is
     * disabled. A missing or empty id, and a failed load through NativeAdManager, both fall back
     * to showNativeAdsLayout.
     */
    private void loadNativeAds() {
        String nativeAdId = null;
        if (AdProvider.getInstance().isPrimaryEnabled())
            nativeAdId = AdProvider.getInstance().getPrimaryNativeId(this);
        else if (AdProvider.getInstance().isSecondaryEnabled())
            nativeAdId = AdProvider.getInstance().getSecondaryNativeId(this);


        if (nativeAdId == null || nativeAdId.equals("")) {
            showNativeAdsLayout();
            return;
        } else {
            adsManager.loadAd(this, R.id.rlt_main_ads_native, new AdCallback() {
                @Override
                public void onAdFailed() {
                    showNativeAdsLayout();
                }

                @Override
                public void onAdLoaded() {
                    // Ad loaded: the shimmer placeholder gives way to the native ad container.
                    socialShimmerContainer.stopShimmer();
                    socialShimmerContainer.setVisibility(View.GONE);
                    findViewById(R.id.rlt_main_ads_native).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Premium users get the sponsored label and block hidden at once and no load. For other users,
     * a failed load hides the same two views and a successful load changes nothing here.
     */
    private void loadSponsoredAd() {
        final LinearLayout sponsoredLayout = findViewById(R.id.ll_main_sponsored);
        final TextView sponsoredText = findViewById(R.id.txt_main_sponsored);

        if (PremiumChecker.isPremium(this)) {
            sponsoredText.setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            adsManager.loadAdIntoView(this, sponsoredLayout, 2, new AdCallback() {
                @Override
                public void onAdFailed() {
                    sponsoredText.setVisibility(View.GONE);
                    sponsoredLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {

                }
            });
            adsManager.destroy();
        }
    }

    /**
     * Second route into the native slot, loading straight into its layout. On success it also
     * hides the title image. On failure it only removes the shimmer and leaves the native layout's
     * visibility unchanged.
     */
    private void showNativeAdsLayout() {
        final RelativeLayout nativeLayout = findViewById(R.id.rlt_main_ads_native);
        adsManager.loadAdIntoView(this, nativeLayout, 2, new AdCallback() {
            @Override
            public void onAdFailed() {
                socialShimmerContainer.stopShimmer();
                socialShimmerContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                socialShimmerContainer.stopShimmer();
                socialShimmerContainer.setVisibility(View.GONE);
                nativeLayout.setVisibility(View.VISIBLE);
                MainActivity.this.findViewById(R.id.imv_main_title).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing once the tutorial is completed. A signed-out user whose open count is zero or
     * below gets the camera tutorial after a one-second delay on the main looper. Anyone else has
     * the tutorial, campaign and promo flags marked shown so that all three are skipped.
     */
    private void showTutorialIfNeeded() {
        if (!PremiumChecker.isTutorialCompleted(this)) {
            if (AppSession.currentUser == null && PremiumChecker.getOpenCount(this) <= 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showTutorial(MainActivity.this,
                                MainActivity.this.findViewById(R.id.ll_main_camera),
                                MainActivity.this.getString(R.string.tutorial_select_camera_title),
                                MainActivity.this.getString(R.string.tutorial_select_camera), false);
                        // The tutorial is marked shown only when the delayed runnable actually
                        // runs.
                        PremiumChecker.setTutorialShown(MainActivity.this, true);
                    }
                }, 1000);
            } else {
                PremiumChecker.setTutorialShown(this, true);
                PremiumChecker.setCampaignShown(this, true);
                PremiumChecker.setPromoShown(this, true);
            }
        }
    }

    private void setupPackLists() {
        if (isStickerListLoaded) {
            return;
        } else
            isStickerListLoaded = true;
        // Both horizontal lists share one pattern. Type 1 items open a thumbnail browser over the
        // whole list, other items select their pack and request an image, and the trailing more
        // button opens the matching shop.
        RecyclerView stickerList = findViewById(R.id.rcv_main_sticker_list);
        RecyclerView frameList = findViewById(R.id.rcv_main_frame_list);

        // Offline, or with the repository or either pack list missing, only the sponsored label is
        // hidden and the lists keep the visibility they had in the layout. isStickerListLoaded is
        // already true at this point, so later calls return early.
        if (!DisplayUtils.isNetworkAvailable(this)
                || PackRepository.packs == null
                || PackRepository.packs.getStickerPacks() == null
                || PackRepository.packs.getFramePacks() == null) {
            ((TextView) findViewById(R.id.txt_main_sponsored)).setVisibility(View.GONE);
            return;
        } else {
            ((TextView) findViewById(R.id.txt_main_sticker_pack_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_main_frame_title)).setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.VISIBLE);
            frameList.setVisibility(View.VISIBLE);
        }

        // Sticker List
        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Item spacing for the sticker list. The frame list below uses its own padding dimension.
        int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
        final List<MediaItem> stickers = DisplayUtils.toMediaItems(PackRepository.packs.getStickerPacks());
        stickerList.setLayoutManager(stickerLayoutManager);
        stickerList.addItemDecoration(new SpacingItemDecoration(spacing, 1));
        ItemAdapter stickerAdapter = new ItemAdapter(stickers, this, R.layout.item_sticker_main);
        stickerAdapter.setHorizontalMode(true);
        stickerAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaItem item, int position) {
                resetSelection();
                // Type 1 items open the thumbnail fragment at the clicked position in sticker
                // mode. Any other type sets selectedSticker and goes straight to an image pick.
                if (item.getType() == 1) {
                    Analytics.logEvent(MainActivity.this, "HomeButton", "StickerPacks");
                    MainActivity.this.showThumbnailFragment(stickers, position, false);
                } else {
                    analyticsSource = "StickerPacks";
                    selectedSticker = item.getPackId();
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
        // The more button opens the sticker shop without logging ShopBtn. Its result returns as
        // GET_MORE_STICKERS_CODE.
        stickerAdapter.setShowMoreButton(true);
        stickerAdapter.setOnMoreClickListener(new ItemAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(MediaItem item) {
                MainActivity.this.openShop(false, false);
            }
        });
        stickerList.setAdapter(stickerAdapter);


        // Frame List

        final List<MediaItem> frames = DisplayUtils.toMediaItems(PackRepository.packs.getFramePacks());
        int framePadding = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);
        frameList.addItemDecoration(new SpacingItemDecoration(framePadding, 1));
        ItemAdapter frameAdapter = new ItemAdapter(frames, this, R.layout.item_frame_main);
        frameAdapter.setHorizontalMode(true);
        frameAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaItem item, int position) {
                resetSelection();
                // Same split as the sticker list, but the thumbnail fragment opens in frame mode,
                // which sets isFrameMode for onItemClick.
                if (item.getType() == 1) {
                    Analytics.logEvent(MainActivity.this, "HomeButton", "FramePacks");
                    MainActivity.this.showThumbnailFragment(frames, position, true);
                } else {
                    analyticsSource = "FramePacks";
                    // Frame packs use type 2, the same value set by the frame shop result and by
                    // onItemClick in frame mode.
                    selectedFrameType = 2;
                    selectedFramePack = item.getPackId();
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
        frameAdapter.setShowMoreButton(true);
        frameAdapter.setOnMoreClickListener(new ItemAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(MediaItem item) {
                // The frame shop's result returns as GET_MORE_FRAMES_CODE.
                MainActivity.this.openShop(true, false);
            }
        });
        frameList.setAdapter(frameAdapter);

    }

    public void showProgress() {
        progressDialogView.setVisibility(View.VISIBLE);
    }

    public void showNavigationBar() {
        navigationBarView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the editor intent from primaryImagePicker.imagePath and the selection fields, starts
     * it for LAUNCH_EDITOR_REQUEST_CODE, and then clears the selection so it does not carry into
     * the next launch.
     */
    protected void openFrameEditor() {

        // The camera branch of onActivityResult decodes with the same arguments, so a capture that
        // passes that check is within this size bound.
        int maxSize = DisplayUtils.getMaxImageSize(this, 1, 1500.0F);
        Intent photoEditorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        photoEditorIntent.putExtra("selectedImagePath", primaryImagePicker.imagePath);
        photoEditorIntent.putExtra("isSession", false);
        photoEditorIntent.putExtra("MAX_SIZE", maxSize);
        photoEditorIntent.putExtra("orientationImage", orientationImage);
        photoEditorIntent.putExtra("meme", isMeme);

        // Sticker extras are sent only when a pack was chosen. selectedStickerPos is -1 unless a
        // favorite set it.
        if (selectedSticker != null) {
            photoEditorIntent.putExtra("selectedSticker", selectedSticker);
            photoEditorIntent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (selectedFramePack != null) {
            photoEditorIntent.putExtra("selectedPackFrame", selectedFramePack);
            photoEditorIntent.putExtra("selectedFrameRes", selectedFrameRes);
        }

        // selectedFrameType is sent on every launch, as -1 when nothing chose a frame mode.
        photoEditorIntent.putExtra("selectedFrameType", selectedFrameType);
        // An empty analyticsSource (shop results, thumbnail clicks, meme, openButton) launches the
        // editor without a HomeButton event here.
        if (!TextUtils.isEmpty(analyticsSource))
            Analytics.logEvent(this, "HomeButton", analyticsSource);

        DisplayUtils.prepareForEditing(this);

        startActivityForResult(photoEditorIntent, LAUNCH_EDITOR_REQUEST_CODE);
        // Cleared only after startActivityForResult has copied the values into the intent. isMeme
        // is not reset here.
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        analyticsSource = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recreates the pickers when absent, so the handleResult calls and the camera branch
        // always have a picker to write to.
        if (primaryImagePicker == null) {
            initImagePickers();
        }

        // Orientation is read from the returned URI for every successful result except the camera
        // one (CAMERA_REQUEST_CODE). The camera writes its capture to the temp file passed
        // in EXTRA_OUTPUT, so its orientation is read from that file further down instead. A
        // successful result without data (the editor's, say) carries no orientation.
        if (resultCode == Activity.RESULT_OK && requestCode != CAMERA_REQUEST_CODE) {
            if (data != null && data.getData() != null) {
                // The returned URI is turned into a file path before the orientation is read. An
                // IOException only logs and keeps the previous orientation.
                String resultString = UriUtils.getPath(this, data.getData());
                try {
                    orientationImage = DisplayUtils.getImageOrientation(resultString);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SocialFragment socialFragment = FullscreenLauncher.getSocialFragment(this);
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful result reaches the picker. A cancelled pick keeps the stored
                // selection until the next resetSelection or launch.
                primaryImagePicker.handleResult(data);
            }
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE_FOR_SHARING) {
            if (resultCode == Activity.RESULT_OK) {
                shareImagePicker.handleResult(data);
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Camera launches are logged under CameraBtn when openFrameEditor runs.
                analyticsSource = "CameraBtn";
                // Get Image Path
                File photoFile;
                // Must be the same file name and the same Android N split as in openCamera,
                // because the photo is read back from that file rather than from the result
                // intent.
                String filename = "tmppic209.jpg";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoFile = DisplayUtils.createTempImageFile(filename, MainActivity.this, "", "");
                } else {
                    photoFile = new File(Environment.getExternalStorageDirectory(), filename);
                }
                Uri uri = DisplayUtils.getFileUri(this, photoFile, true);
                try {
                    orientationImage = DisplayUtils.getImageOrientation(photoFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The editor opens only if the path is non-null and the file decodes to a bitmap
                // at the editor's size bound. A capture that cannot be decoded leaves the home
                // screen as it is.
                primaryImagePicker.imagePath = uri.getPath();
                if (primaryImagePicker.imagePath != null && ImageUtils.loadBitmap(new File(primaryImagePicker.imagePath), DisplayUtils.getMaxImageSize(this, 1, 1500.0F)) != null) {
                    openFrameEditor();
                }
            }

        } else if (requestCode == GET_MORE_STICKERS_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A null or empty pack id does nothing. Otherwise the selection is reset to just
                // this sticker pack and an image pick starts.
                String packId = data.getStringExtra("is_use_sticker");
                if (packId != null && !packId.equals("")) {
                    resetSelection();
                    selectedSticker = packId;
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                }
            }
        } else if (requestCode == GET_MORE_FRAMES_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The frame shop reports its pack under the same is_use_sticker key, and here it
                // becomes a type 2 frame pack.
                String packId = data.getStringExtra("is_use_sticker");
                if (packId != null && !packId.equals("")) {
                    resetSelection();
                    selectedFrameType = 2;
                    selectedFramePack = packId;
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                }
            }
        } else if (requestCode == LAUNCH_EDITOR_REQUEST_CODE) {
            // Runs for any editor result code, cancelled included. The callback argument is null.
            adsManager.loadInterstitialAd(this, null);
        } else if (socialFragment != null) {
            // Catch-all. A result with an unknown code and no social fragment is dropped.
            socialFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        EffectFragment effectFragment = FullscreenLauncher.getEffectFragment(this);
        CollectionFragment collectionFragment = FullscreenLauncher.getCollectionFragment(this);
        ProfileFragment profileFragment = FullscreenLauncher.getProfileFragment(this);
        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(this);
        SocialFragment socialFragment = FullscreenLauncher.getSocialFragment(this);
        CollageFragment collageFragment = FullscreenLauncher.getCollageFragment(this);
        LeaderBoardFragment leaderBoardFragment = FullscreenLauncher.getLeaderBoardFragment(this);
        RegisterFragment registerFragment = FullscreenLauncher.getRegisterFragment(this);
        BuyPremiumFragment buyPremiumFragment = FullscreenLauncher.getBuyPremiumFragment(this);
        BuyPremiumDialogFragment buyPremiumDialogFragment = FullscreenLauncher.getBuyPremiumDialogFragment(this);


        if (collageFragment != null && collageFragment.isVisible())
            collageFragment.closeCollage();
        else if (effectFragment != null && effectFragment.isVisible())
            effectFragment.onBackPressed();
        else if (collectionFragment != null && collectionFragment.isVisible())
            collectionFragment.handleBackPress();
        else if (profileFragment != null && profileFragment.isVisible() && profileFragmentContainer.getVisibility() == View.VISIBLE)
            profileFragment.handleBack();
        else if (feedFragment != null && feedFragment.isVisible() && feedsFragmentContainer.getVisibility() == View.VISIBLE)
            feedFragment.handleBack();
        else if (leaderBoardFragment != null && leaderBoardFragment.isVisible() && leaderBoardFragmentContainer.getVisibility() == View.VISIBLE)
            leaderBoardFragment.close();
        else if (socialFragment != null && socialFragment.isVisible()) {
            socialFragment.handleBack();
            // Backing out of the social fragment also returns to the home tab.
            showHomeTab();
        } else if (notificationFragment != null && notificationFragment.isVisible())
            notificationFragment.close();
        else if (registerFragment != null && registerFragment.isVisible())
            registerFragment.close();
        else if (buyPremiumFragment != null && buyPremiumFragment.isVisible())
            buyPremiumFragment.closeFragment();
        else if (buyPremiumDialogFragment != null && buyPremiumDialogFragment.isVisible())
            buyPremiumDialogFragment.closeDialog();
        else {
            // Example: a press at t=0 shows the toast and sets the flag. A second press before
            // t=2000 ms finishes the activity. After that, the runnable has cleared the flag and
            // the next press shows the toast again.
            if (isExitPending) {
                finish();
            } else {
                isExitPending = true;
                Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                backPressHandler = new Handler();
                backPressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExitPending = false;
                    }
                }, BACK_PRESSED_DELAY);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: views and pickers are looked up before listeners that use them are
        // attached, and selectTab needs the three containers that are assigned further down.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loginChecker = new LoginChecker();
        socialShimmerContainer = ((ShimmerFrameLayout) findViewById(R.id.sfl_main_social_container));

        // With status 0, the pack lists and both ad slots wait for the PROCESS_RESPONSE broadcast
        // handled by StatusReceiver. Any other status builds them immediately.
        if (StatusService.status == 0) {
            IntentFilter statusIntentFilter = new IntentFilter("com.fennolor.art.studio.PROCESS_RESPONSE");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            statusReceiver = new StatusReceiver();
            registerReceiver(statusReceiver, statusIntentFilter);
        } else {
            setupPackLists();
            loadNativeAds();
            loadSponsoredAd();
        }
        // Both pickers must exist before any of the click listeners below can start a pick.
        initImagePickers();

        progressDialogView = findViewById(R.id.rlt_dialog_progress);

        feedBadgeView = findViewById(R.id.vie_home_feed_badge);

        navigationBarView = findViewById(R.id.fml_main_navigation_bar);

        rootLayout = findViewById(R.id.rlt_main_root);

        // Stays up for 5000 ms. It is shown from the user listener whenever the unread count
        // rises, not here.
        this.notificationSnackbar = Snackbar.make(rootLayout, "You have new notifications", 5000);
        this.notificationSnackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationFragment = FullscreenLauncher.showNotificationFragment(MainActivity.this,
                        R.id.fml_main_notification_fragment,
                        R.id.fml_main_register_fragment,
                        true);
            }
        });

        this.notificationSnackbar.setActionTextColor(Color.WHITE);
        this.notificationSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_main));

        TextView titleTextView = findViewById(R.id.txt_main_title);
        DisplayUtils.applyTitleFont(this, titleTextView);

        // The boolean result is ignored here. The meme popup, when due, opens in its own container
        // over the home screen.
        showMemeFragmentIfDue();

        // Load favorite items
        int spacing = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
        // The adapter shows FavoriteData.items. A click picks one of three cases by comparing the
        // size of FavoriteStore.favorites with that list.
        ItemAdapter favoriteAdapter = new ItemAdapter(FavoriteData.items, this, R.layout.item_frame_main);
        favoriteAdapter.setHorizontalMode(true);
        favoriteAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MediaItem item, int position) {
                resetSelection();
                analyticsSource = "OurFavorite";
                // Example with 5 items: 5 or more favorites use favorite p's pack and sticker
                // position for click p. Exactly one favorite uses its pack, with position p only
                // when FavoriteStore.isIndexed. Otherwise (null, or 2 to 4 favorites) click p
                // opens the built-in favorite frame pack with frame index p and type 0.
                if (FavoriteStore.favorites != null && FavoriteStore.favorites.size() >= FavoriteData.items.size()) {
                    selectedSticker = FavoriteStore.favorites.get(position).getPackId();
                    selectedStickerPos = FavoriteStore.favorites.get(position).getStickerPosition();
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                } else if (FavoriteStore.favorites != null && FavoriteStore.favorites.size() == 1) {
                    selectedSticker = FavoriteStore.favorites.get(0).getPackId();
                    if (FavoriteStore.isIndexed)
                        selectedStickerPos = position;
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                } else {
                    selectedFrameRes = position;
                    selectedFrameType = 0;
                    selectedFramePack = FavoriteData.PACK_ID;
                    requestImagePick(PICK_IMAGE_REQUEST_CODE);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView favoriteList = findViewById(R.id.rcv_main_favorite_list);
        favoriteList.setLayoutManager(layoutManager);
        favoriteList.addItemDecoration(new SpacingItemDecoration(spacing, 1));
        favoriteList.setAdapter(favoriteAdapter);

        // Header buttons: rate, shop (opened as the sticker shop with its analytics event), the
        // social page, and a premium button that is always hidden.
        findViewById(R.id.imb_main_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.openRatePage(MainActivity.this);
                Analytics.logEvent(MainActivity.this, "HomeButton", "RateBtn");
            }
        });

        findViewById(R.id.imb_main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openShop(false, true);
            }
        });

        findViewById(R.id.imb_main_fb_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebookPage();
                Analytics.logEvent(MainActivity.this, "HomeButton", "FbBtn");
            }
        });

        findViewById(R.id.imb_main_buy_premium).setVisibility(View.GONE);

        findViewById(R.id.rlt_main_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the camera. The capture comes back as CAMERA_REQUEST_CODE and is read
                // from the temp file.
                MainActivity.this.openCamera(CAMERA_REQUEST_CODE);
            }
        });

        findViewById(R.id.rlt_main_collection_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collection opening is delegated to ActivityNavigator without any selection
                // state.
                ActivityNavigator.openCollection(MainActivity.this);
            }
        });

        findViewById(R.id.rlt_main_btn_share_intant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Instant share does not reset the selection. Its result goes to shareImagePicker,
                // which never reads the selection fields.
                requestImagePick(PICK_IMAGE_REQUEST_CODE_FOR_SHARING);
            }
        });

        findViewById(R.id.rlt_main_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
                // -2 marks a plain edit with neither a frame nor a sticker chosen.
                selectedFrameType = -2;
                analyticsSource = "EditBtn";
                requestImagePick(PICK_IMAGE_REQUEST_CODE);
            }
        });

        findViewById(R.id.rlt_main_collage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collage opening goes through ActivityNavigator.openCollageWithPermissionCheck
                // rather than calling openCollage directly.
                requestCollage(false, false, false);
            }
        });

        findViewById(R.id.rlt_main_frame_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
                // -3 marks the frames button. The openButton launch extra sets the same value.
                selectedFrameType = -3;
                analyticsSource = "FramesBtn";
                requestImagePick(PICK_IMAGE_REQUEST_CODE);
            }
        });

        LinearLayout llSponsored = this.findViewById(R.id.ll_main_sponsored);


        // Offline, the sponsored block is replaced by a looping no-internet animation and its
        // message.
        if (!DisplayUtils.isNetworkAvailable(this)) {
            ((TextView) findViewById(R.id.txt_main_sponsored)).setVisibility(View.GONE);
            llSponsored.setVisibility(View.GONE);
            LottieAnimationView lav = ((LottieAnimationView) findViewById(R.id.lav_main_no_internet_connect));
            lav.setVisibility(View.VISIBLE);
            lav.setAnimation("no.json");
            lav.loop(true);
            lav.playAnimation();

            TextView internetOffTxt = findViewById(R.id.txt_main_no_internet_connect);
            internetOffTxt.setVisibility(View.VISIBLE);
        }

        // The navigation bar starts hidden, and the bottom panel gets a fixed bottom margin from
        // disable_social_margin_bottom_main.
        hideNavigationBar();
        LinearLayout bottomPanel = findViewById(R.id.ll_main_bottom_panel);
        int margin = (int) getResources().getDimension(R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        bottomPanel.setLayoutParams(params);

        feedsFragmentContainer = findViewById(R.id.fml_main_feeds_fragment);
        profileFragmentContainer = findViewById(R.id.fml_main_profile_fragment);
        leaderBoardFragmentContainer = findViewById(R.id.fml_main_leader_board_fragment);

        final ImageButton feedButton = findViewById(R.id.btn_main_feed);
        ImageButton profileButton = findViewById(R.id.btn_main_profile);
        ImageButton homeButton = findViewById(R.id.btn_main_home);

        feedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feed opens only after LoginChecker reports a login. An existing feed
                // fragment is reused, so repeat taps only switch the tab, clear the badge and log
                // FeedTag.
                loginChecker.requireLogin(MainActivity.this, 18, true, progressDialogView, true, new LoginChecker.Callback() {
                    @Override
                    public void onLoggedIn() {
                        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(MainActivity.this);
                        if (feedFragment == null)
                            FullscreenLauncher.openFeeds(MainActivity.this,
                                    R.id.fml_main_feeds_fragment,
                                    R.id.fml_main_register_fragment,
                                    adsManager, true, true, null, 0, 0,
                                    MainActivity.this.getString(R.string.feeds), null);
                        selectTab(1);
                        feedBadgeView.setVisibility(View.GONE);
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FeedTag");
                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile tab button passes true so the ProfileTag event is logged. Launch
                // extras and pending notifications call openProfile with false.
                openProfile(true);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeTab();
                Analytics.logEvent(MainActivity.this, "HomeButton", "HomeTag");
            }
        });

        findViewById(R.id.btn_main_leader_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginChecker.requireLogin(MainActivity.this, 18, true, progressDialogView, true, new LoginChecker.Callback() {
                    @Override
                    public void onLoggedIn() {
                        Config config = AppSession.config;
                        // An inactive leader board never switches the tab. A maintenance dialog
                        // appears only when a message is configured.
                        if (!config.leaderBoardActive) {
                            if (!TextUtils.isEmpty(config.leaderBoardMaintenanceMessage)) {
                                DialogHelper.showDialog(MainActivity.this, "Maintenance",
                                        AppSession.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                            }
                            return;
                        }

                        LeaderBoardFragment leaderBoardFragment = FullscreenLauncher.getLeaderBoardFragment(MainActivity.this);
                        // A first open creates the fragment and drops any pending flag. An
                        // existing fragment gets handleBack only when markLeaderBoardPending was
                        // called since the last click.
                        if (leaderBoardFragment == null) {
                            FullscreenLauncher.showLeaderBoardFragment(MainActivity.this,
                                    R.id.fml_main_leader_board_fragment,
                                    R.id.fml_main_register_fragment,
                                    adsManager);
                            isLeaderBoardPending = false;
                        } else {
                            if (isLeaderBoardPending) {
                                isLeaderBoardPending = false;
                                leaderBoardFragment.handleBack();
                            }
                        }
                        selectTab(2);
                        Analytics.logEvent(MainActivity.this, "HomeButton", "LeaderBoardTag");

                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
            }
        });

        showTutorialIfNeeded();
        // Launch extras: openButton starts the frame-button flow straight away without an
        // analytics label, and openProfile opens the profile tab without logging.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("openButton", false)) {
                resetSelection();
                selectedFrameType = -3;
                requestImagePick(PICK_IMAGE_REQUEST_CODE);
            } else if (getIntent().getBooleanExtra("openProfile", false)) {
                openProfile(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (this.adsManager != null) {
            this.adsManager.release();
        }

        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }

        boolean notificationsRemoved = false;

        // The listener is detached here because removeUserListener reads AppSession.currentUser.userId.
        // That method must not be called while the user is null.
        if (AppSession.currentUser != null) {
            removeUserListener();
            // Walks the list from the end so that remove(i) never shifts an entry that has yet to
            // be visited.
            int i = AppSession.currentUser.notificationsList.size() - 1;

            while (i >= 0) {
                Notification notification = AppSession.currentUser.notificationsList.get(i);
                boolean removeNotification = false;

                // Null entries and non-positive timestamps are kept. Example: with a TTL of
                // 86400000 ms, a notification stamped 90000000 ms ago is removed and one stamped
                // 3600000 ms ago stays.
                if (notification != null && notification.getDateTime() > 0) {
                    long delta = System.currentTimeMillis() - notification.getDateTime();
                    if (delta > AppSession.getNotificationTtl()) {
                        removeNotification = true;
                    }
                }

                if (removeNotification) {
                    AppSession.currentUser.notificationsList.remove(i);
                    notificationsRemoved = true;
                }

                --i;
            }
        }

        // The user record is written back only when at least one entry was removed. Both callbacks
        // ignore the outcome.
        if (notificationsRemoved) {
            ProfileUploader.updateUser(AppSession.currentUser, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.adsManager != null) {
            this.adsManager.pause();
        }
        // The shimmer is stopped only while still visible. onResume restarts it under the same
        // check, so a shimmer already hidden by a finished ad load stays off.
        if (this.socialShimmerContainer.getVisibility() == View.VISIBLE)
            this.socialShimmerContainer.stopShimmer();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to ActivityNavigator along with this activity, after the
        // superclass has seen them.
        ActivityNavigator.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adsManager != null) {
            this.adsManager.resume();
        }
        if (this.socialShimmerContainer.getVisibility() == View.VISIBLE)
            this.socialShimmerContainer.startShimmer();
    }

    /**
     * Clears both the home-screen dot and the one inside an existing feed fragment, which the user
     * listener raises together.
     */
    public void hideFeedBadge() {

        feedBadgeView.setVisibility(View.GONE);
        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.setBadgeVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        progressDialogView.setVisibility(View.GONE);
    }

    public void hideNavigationBar() {
        navigationBarView.setVisibility(View.GONE);
    }

    /**
     * Replaces both pickers. The primary picker's callback leads to the editor, and the share
     * picker's callback opens SaveActivity with the picked path and the last read orientation.
     */
    public void initImagePickers() {
        primaryImagePicker = new ImagePicker(this);
        primaryImagePicker.setCallback(new PrimaryPickCallback());
        shareImagePicker = new ImagePicker(this);
        shareImagePicker.setCallback(new ImagePicker.PickCallback() {
            @Override
            public void onImagePicked() {
                Analytics.logEvent(MainActivity.this, "HomeButton", "InstantShareBtn");
                Intent saveIntent = new Intent(MainActivity.this, SaveActivity.class);
                saveIntent.putExtra("imagePath", shareImagePicker.imagePath);
                saveIntent.putExtra("folder", MainActivity.this.getString(R.string.directory));
                saveIntent.putExtra("twitter_message", MainActivity.this.getString(R.string.hashtag_twitter) + " ");
                // SaveActivity's regular ads depend on premium status, while show_inter_ad is
                // passed as true for everyone.
                saveIntent.putExtra("should_show_ads", !PremiumChecker.isPremium(MainActivity.this));
                saveIntent.putExtra("show_inter_ad", true);
                saveIntent.putExtra("orientationImage", orientationImage);
                MainActivity.this.startActivity(saveIntent);
            }
        });
    }

    public void openGallery() {
        Analytics.logEvent(this, "HomeButton", "GalleryBtn");
        // The gallery fragment goes into getGalleryContainerId, the same container that
        // openCollage uses.
        FullscreenLauncher.showGalleryFragment(this, getGalleryContainerId(), adsManager, true);
    }

    public void refreshFeedFragment() {
        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(this);
        if (feedFragment != null)
            feedFragment.refresh();
    }

    public void removeUserListener() {
        // Detaches using the current user's id, not an id stored at attach time. The listener
        // reference is kept afterwards.
        if (this.userDataListener != null && !TextUtils.isEmpty(AppSession.currentUser.userId)) {
            ProfileUploader.detachListener(AppSession.currentUser.userId, this.userDataListener);
        }
    }

    /** After sign-in: keeps AppSession.currentUser current; new notifications show the feed badge and the snackbar. */
    public void attachUserListener(String userId) {
        // Only the first call attaches. Later calls return here even with a different user id.
        if (userDataListener != null) {
            return;
        }
        userDataListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                if (user == null) {
                    return;
                }
                // Example: a stored user with 2 unread and a snapshot with 3 shows the badge and
                // the snackbar. A snapshot with 2 or fewer only replaces AppSession.currentUser.
                // With no stored user, any unread count above 0 triggers.
                int known = AppSession.currentUser == null ? 0 : AppSession.currentUser.getUnreadCount();
                AppSession.currentUser = user;
                if (user.getUnreadCount() > known) {
                    feedBadgeView.setVisibility(View.VISIBLE);
                    FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(MainActivity.this);
                    if (feedFragment != null) {
                        feedFragment.setBadgeVisibility(View.VISIBLE);
                    }
                    notificationSnackbar.show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ProfileUploader.attachListener(userId, userDataListener);
    }

    public void hideLeaderBoard() {
        // Sends an existing leader board back through its handleBack. Without one, nothing
        // happens.
        LeaderBoardFragment leaderBoardFragment = FullscreenLauncher.getLeaderBoardFragment(this);
        if (leaderBoardFragment != null)
            leaderBoardFragment.handleBack();
    }

    public void markLeaderBoardPending() {
        isLeaderBoardPending = true;
    }

    public void showHomeTab() {
        // selectTab(0) already hides all three containers, so the calls below leave them INVISIBLE
        // again.
        selectTab(0);
        feedsFragmentContainer.setVisibility(View.INVISIBLE);
        leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        profileFragmentContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the container for tabIndex (1 feed, 2 leader board, 3 profile; 0 hides all), then
     * moves the indicator and the selected icon from currentTab to tabIndex. The views are looked
     * up once and cached. An index outside 0 to 3 changes no container and throws at the array
     * access.
     */
    private void selectTab(int tabIndex) {
        if (tabIndicators == null) {
            tabIndicators = new View[4];
            tabIndicators[0] = findViewById(R.id.vie_main_home_selected);
            tabIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            tabIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            tabIndicators[3] = findViewById(R.id.vie_main_profile_selected);
        }

        if (tabButtons == null) {
            tabButtons = new ImageButton[4];
            tabButtons[0] = ((ImageButton) findViewById(R.id.btn_main_home));
            tabButtons[1] = ((ImageButton) findViewById(R.id.btn_main_feed));
            tabButtons[2] = ((ImageButton) findViewById(R.id.btn_main_leader_board));
            tabButtons[3] = ((ImageButton) findViewById(R.id.btn_main_profile));
        }

        if (tabIndex == 0) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);

        } else if (tabIndex == 1) {
            feedsFragmentContainer.setVisibility(View.VISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        } else if (tabIndex == 3) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.VISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.INVISIBLE);
        } else if (tabIndex == 2) {
            feedsFragmentContainer.setVisibility(View.INVISIBLE);
            profileFragmentContainer.setVisibility(View.INVISIBLE);
            leaderBoardFragmentContainer.setVisibility(View.VISIBLE);
        }

        // The old tab is reset first and the new one set second, so selecting the tab that is
        // already current leaves it marked as selected.
        tabIndicators[currentTab].setVisibility(View.INVISIBLE);
        tabButtons[currentTab].setImageResource(tabIcons[currentTab][0]);
        tabIndicators[tabIndex].setVisibility(View.VISIBLE);
        tabButtons[tabIndex].setImageResource(tabIcons[tabIndex][1]);

        currentTab = tabIndex;
    }

    public void requestImagePick(int requestCode) {
        // Every pick in this activity goes through ActivityNavigator.openImagePicker, and the
        // chosen request code decides which picker gets the result.
        ActivityNavigator.openImagePicker(this, requestCode);
    }

    public void pickImageFromGallery(int requestCode) {

        Intent intent = new Intent();

// Show only images, no videos or anything else
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
// Always show the chooser (if there are multiple options available)
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }

    }

    public void setLeaderBoardPage(int position) {
        LeaderBoardFragment leaderBoardFragment = FullscreenLauncher.getLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.setPage(position);
        }
    }

    public void sendPendingNotification() {
        // Opens the profile tab behind the login gate, then hands the pending notification to an
        // existing profile fragment and clears it there.
        if (AppSession.pendingNotification != null) {
            openProfile(false);
            ProfileFragment profileFragment = FullscreenLauncher.getProfileFragment(this);
            // Without a profile fragment yet, the one that openProfile creates shows it.
            if (profileFragment != null) {
                profileFragment.showNotification(AppSession.pendingNotification, 0);
                AppSession.pendingNotification = null;
            }
        }
    }

    public void hideFeedFragment() {
        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(this);
        if (feedFragment != null)
            feedFragment.close();

    }

    /**
     * Points the capture at tmppic209.jpg, a file from DisplayUtils.createTempImageFile on Android
     * N and later and in the external storage root before. onActivityResult rebuilds the same path
     * to read the photo.
     */
    public void openCamera(int requestCode) {
        try {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String filename = "tmppic209.jpg";
            File photoFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces the intent's flags, leaving only read permission, and this is
                // done only on Android N and later.
                takePicture.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoFile = DisplayUtils.createTempImageFile(filename, this, "", "");
            } else {
                photoFile = new File(Environment.getExternalStorageDirectory(), filename);
            }
            Uri photoUri = DisplayUtils.getFileUri(this, photoFile, false);
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePicture, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inner class so that onImagePicked can reach launchEditor and, through it, the selection
     * fields.
     */
    class PrimaryPickCallback implements ImagePicker.PickCallback {

        @Override
        public void onImagePicked() {
            launchEditor();
        }

    }

    /**
     * Non-cancelable explanation dialog: back presses and outside touches can't dismiss it. The
     * positive button calls callback.onAccept and the negative one callback.cancel.
     */
    private void showPermissionDialog(final PermissionCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.onAccept();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.cancel();
            }
        });
        alertDialogBuilder.setTitle(R.string.permission_education_title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.permission_education_message);
        alertDialogBuilder.show();
    }

    /**
     * Status 1 builds the pack lists (once, guarded by isStickerListLoaded) and status 2 calls
     * onDataCleared. Every broadcast, whatever its status or a missing extra (-1), also reloads
     * the sponsored and native ads.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra("status", -1);
            if (status == 1) {
                setupPackLists();
            } else if (status == 2) {
                onDataCleared();
            }
            loadSponsoredAd();
            loadNativeAds();
        }
    }

    @Override
    public void onTextSelected(String text) {

    }

    @Override
    public void onIndexSelected(int index) {

    }

    /**
     * Behind the login gate. With no current user after login, it shows the register fragment and
     * stays on the home tab; only register success refreshes the feed, closes the leader board and
     * opens the profile on tab 3. With a user, it creates the profile fragment on first use or
     * points the existing one at the current user and refreshes it.
     */
    private void openProfile(final boolean shouldAddAnalytics) {
        loginChecker.requireLogin(MainActivity.this, 18, true, progressDialogView, true, new LoginChecker.Callback() {
            @Override
            public void onLoggedIn() {
                if (AppSession.currentUser == null) {

                    FullscreenLauncher.showRegisterFragment(MainActivity.this, new SocialFragment.Callback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess() {
                            FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(MainActivity.this);
                            if (feedFragment != null) {
                                feedFragment.refresh();
                            }
                            hideLeaderBoard();
                            FullscreenLauncher.showProfileFragment(MainActivity.this,
                                    AppSession.currentUser,
                                    R.id.fml_main_profile_fragment,
                                    R.id.fml_main_register_fragment,
                                    adsManager,
                                    true,
                                    true);
                            selectTab(3);
                        }
                    }, R.id.fml_main_register_fragment);
                    // Runs right after the register fragment is shown. Tab 3 is selected only
                    // later, in onSuccess.
                    selectTab(0);
                } else {
                    if (FullscreenLauncher.getProfileFragment(MainActivity.this) == null) {
                        selectTab(3);
                        if (shouldAddAnalytics) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }
                        FullscreenLauncher.showProfileFragment(MainActivity.this,
                                AppSession.currentUser,
                                R.id.fml_main_profile_fragment,
                                R.id.fml_main_register_fragment,
                                adsManager,
                                true,
                                true);
                    } else {
                        selectTab(3);
                        if (shouldAddAnalytics) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }

                        ProfileFragment profileFragment = FullscreenLauncher.getProfileFragment(MainActivity.this);
                        if (profileFragment != null) {
                            profileFragment.setUser(AppSession.currentUser, AppSession.currentUser.userId);
                            profileFragment.refresh();
                        }
                    }
                }
            }

            @Override
            public void onLoginFailed() {
            }
        });
    }

    /**
     * Logs CollageBtn on every call. shouldAddAnalytics is only forwarded to the fragment. The
     * default layout is applied unless the collage comes from a frame.
     */
    public void openCollage(boolean isFromInstall, boolean fromFrame, boolean shouldAddAnalytics) {
        Analytics.logEvent(this, "HomeButton", "CollageBtn");
        CollageFragment collageFragment = FullscreenLauncher.openCollageFragment(this,
                getGalleryContainerId(), adsManager, true);
        collageFragment.setFromInstall(isFromInstall);
        collageFragment.setFromFrame(fromFrame);
        collageFragment.setShouldAddAnalytics(shouldAddAnalytics);
        if (!fromFrame)
            collageFragment.setLayout(CollageFragment.DEFAULT_LAYOUT);
    }

    @Override
    public void onItemClick(MediaItem item, int position) {
        resetSelection();
        if (item.getType() != 1) {
            if (isFrameMode) {
                selectedFrameType = 2;
                selectedFramePack = item.getPackId();
            } else
                selectedSticker = item.getPackId();
            requestImagePick(PICK_IMAGE_REQUEST_CODE);
        }
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Same dialog as requestPermissionWithDialog. Both only show showPermissionDialog for the
     * caller's callback.
     */
    public void requestPermissionWithCallback(PermissionCallback callback) {
        showPermissionDialog(callback);
    }

    private void openShop(boolean isFrameShop, boolean shouldAddAnalytics) {
        // Both shop entry points end in launchShop. The second flag only decides whether ShopBtn
        // is logged.
        this.launchShop(isFrameShop, shouldAddAnalytics);
    }

    public void requestCollage(boolean isFromInstall, boolean fromFrame, boolean shouldAddAnalytics) {
        ActivityNavigator.openCollageWithPermissionCheck(this, isFromInstall, fromFrame, shouldAddAnalytics);
    }

    public void showMessageDialog(String title, String message, boolean isMarkup) {
        // The message is shown only through an existing feed fragment. With none, it is dropped.
        FeedFragment feedFragment = FullscreenLauncher.getFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.showMessage(title, message, isMarkup);
        }
    }

    public void requestPermissionWithDialog(PermissionCallback callback) {
        showPermissionDialog(callback);
    }

    private void showThumbnailFragment(List<MediaItem> items, int position, boolean isFrameMode) {
        // Stores the mode before opening the fragment, so onItemClick clicks coming from it
        // resolve to frames or stickers.
        this.isFrameMode = isFrameMode;
        FullscreenLauncher.showThumbnailFragment(this, R.id.fml_main_thumb_fragment, items, position, isFrameMode);
    }

    private void launchShop(boolean isFrameShop, boolean shouldAddAnalytics) {
        // Only the sticker pack list is checked before opening either shop; otherwise a wait toast
        // is shown. The frame shop returns GET_MORE_FRAMES_CODE and the sticker shop
        // GET_MORE_STICKERS_CODE.
        if (PackRepository.packs != null && PackRepository.packs.getStickerPacks() != null) {
            if (shouldAddAnalytics)
                Analytics.logEvent(this, "HomeButton", "ShopBtn");
            Intent shopIntent = new Intent(this, ShopActivity.class);
            if (isFrameShop) {
                shopIntent.putExtra("is_frame_shop", true);
                startActivityForResult(shopIntent, GET_MORE_FRAMES_CODE);
            } else {
                shopIntent.putExtra("is_frame_shop", false);
                startActivityForResult(shopIntent, GET_MORE_STICKERS_CODE);
            }
        } else {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void onDataCleared() {
    }

    /**
     * Protected so a subclass can place the gallery and collage fragments in a different
     * container.
     */
    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }

}
