/*
 * Shows one image file and lets the user share it, post it to the community or leave. onCreate
 * loads the bitmap from the imagePath extra and aborts the screen when that fails; the other
 * extras decide the save message, the native ad and whether leaving goes through an interstitial.
 * Posting runs through sign-in, then registration when no user is set, and ends by adding a
 * SocialPostFragment under its class name as tag. onBackPressed looks the fragment up by that same
 * tag. The ad manager is held for the activity's whole life and released in onDestroy.
 */
package com.fennolor.art.studio.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.ads.InterstitialCallback;
import com.fennolor.art.studio.ads.NativeAdManager;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.ui.SocialFragment;
import com.fennolor.art.studio.community.utils.LoginChecker;
import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.social.ui.SocialPostFragment;
import com.fennolor.art.studio.util.DisplayUtils;

import java.io.File;

/**
 * Shows a finished or picked image and shares it. Extras: imagePath, is_save_image (the editor
 * just saved it into folder), twitter_message (share text), should_show_ads, show_inter_ad,
 * orientationImage (clockwise degrees to show it upright), saveMessage (text for a post).
 */
public class SaveActivity extends AppCompatActivity {
    private final NativeAdManager adManager = new NativeAdManager();
    /**
     * Set once in onCreate from the intent; share() and the post screen both read it, so neither
     * may run before onCreate completes.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        // The bitmap's size is bounded by DisplayUtils.getMaxImageSize, and it is rotated by the
        // orientationImage extra, which is 0 (no rotation) when the extra is absent.
        Bitmap bitmap = ImageLoader.loadBitmap(imagePath, DisplayUtils.getMaxImageSize(this, 1, 1500f),
                intent.getIntExtra("orientationImage", 0));
        // When the loader gives no bitmap, the screen shows a toast and closes; the early return
        // skips all listener and ad setup, so nothing below runs for a missing or unreadable file.
        if (bitmap == null) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.home_imv_save_preview)).setImageBitmap(bitmap);
        if (intent.getBooleanExtra("is_save_image", false)) {
            TextView message = findViewById(R.id.home_txt_save_message);
            // The folder extra is formatted into the message; the message stays hidden unless
            // is_save_image is true.
            message.setText(getString(R.string.save_image_message, intent.getStringExtra("folder")));
            message.setVisibility(View.VISIBLE);
        }
        LinearLayout sponsored = findViewById(R.id.home_ll_save_sponsored);
        // Without should_show_ads the sponsored row is GONE, so it takes no space in the layout.
        if (intent.getBooleanExtra("should_show_ads", false)) {
            adManager.loadNativeAd(this, sponsored, 1);
        } else {
            sponsored.setVisibility(View.GONE);
        }
        findViewById(R.id.home_btn_save_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.save_btn_social_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        findViewById(R.id.home_btn_save_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Offers the image to every app that takes a shared image, with the share text. */
    void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        // Lets the app chosen in the chooser read the URI put in EXTRA_STREAM below.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getFileUri(this, new File(imagePath), false));
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("twitter_message"));
        try {
            // The analytics event is logged only when the chooser starts; with no matching
            // activity the exception skips it and shows a toast instead.
            startActivity(Intent.createChooser(send, getString(R.string.home_share)));
            Analytics.logEvent(this, "Save-Share");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.home_no_share_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** Posts the image to the community feed, signing in (request 18) and registering first when needed. */
    void post() {
        new LoginChecker().requireLogin(this, 18, true, null, false, new LoginChecker.Callback() {
            @Override
            public void onLoggedIn() {
                // A sign-in that leaves AppSession without a current user shows the register
                // screen over the content view first. The post screen opens only from onSuccess,
                // so a cancelled registration leaves the user here.
                if (AppSession.currentUser != null) {
                    showPostFragment();
                    return;
                }
                FullscreenLauncher.showRegisterFragment(SaveActivity.this, new SocialFragment.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess() {
                        showPostFragment();
                    }
                }, android.R.id.content);
            }

            @Override
            public void onLoginFailed() {
            }
        });
    }

    private void showPostFragment() {
        // The tag must stay the class's simple name, because onBackPressed finds an open post
        // screen by exactly that tag.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                SocialPostFragment.newInstance(imagePath, "SaveScreen", getIntent().getStringExtra("saveMessage")),
                SocialPostFragment.class.getSimpleName()).commit();
    }

    /** The sign-in result goes to the sign-in screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in flow's result is forwarded to the SocialFragment that FullscreenLauncher
        // finds; when none is open, the result is dropped.
        SocialFragment socialFragment = FullscreenLauncher.getSocialFragment(this);
        if (socialFragment != null) {
            socialFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /** Leaves through the interstitial when one is due; an open post screen asks first. */
    @Override
    public void onBackPressed() {
        SocialPostFragment postFragment = (SocialPostFragment) getSupportFragmentManager()
                .findFragmentByTag(SocialPostFragment.class.getSimpleName());
        // While a post screen is open, back is handed to it and the activity stays open.
        if (postFragment != null) {
            postFragment.confirmExit();
            return;
        }
        // Both extras must be true; the activity then closes only in onAdClosed, after the
        // interstitial is dismissed.
        if (getIntent().getBooleanExtra("show_inter_ad", false) && getIntent().getBooleanExtra("should_show_ads", false)) {
            adManager.showInterstitial(this, new InterstitialCallback() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Ad resources are released before the activity's own teardown.
        adManager.release();
        super.onDestroy();
    }
}
