/*
 * Loads the photo named in the launching intent, scaled and rotated on load, and shows it in an
 * inner EditorView. EditorView either draws the photo alone or clips it into a chosen frame, using
 * a mask layer under a frame overlay. Footer buttons switch a ViewFlipper of option panels through
 * showPanel and highlightToolButton. Crop, blur, effect and sticker-shop fragments sit above the
 * editor and report back through listeners that swap sourceBitmap or effectBitmap, which the
 * activity and EditorView share. Sticker and text views live in stickerContainer, and their
 * matrices are rebuilt from imageMatrix whenever the photo moves. Saving runs SaveImageTask, which
 * renders everything off screen, writes a file and then finishes, shares or opens a save screen.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.adapter.pattern.PatternAdapter;
import com.fennolor.art.studio.ads.AdConfig;
import com.fennolor.art.studio.ads.InterstitialCallback;
import com.fennolor.art.studio.ads.NativeAdManager;
import com.fennolor.art.studio.util.PackRepository;
import com.fennolor.art.studio.util.DialogHelper;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.crop.CropFragment;
import com.fennolor.art.studio.data.StickerRepository;
import com.fennolor.art.studio.effect.BlurEraserFragment;
import com.fennolor.art.studio.effect.EffectFragment;
import com.fennolor.art.studio.effect.EffectPanel;
import com.fennolor.art.studio.effect.ShopFragment;
import com.fennolor.art.studio.common.EffectParams;
import com.fennolor.art.studio.graphics.loader.ImageLoader;
import com.fennolor.art.studio.helper.analytics.Analytics;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.community.utils.TutorialHelper;
import com.fennolor.art.studio.model.ShopData;
import com.fennolor.art.studio.sticker.EraserView;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerManager;
import com.fennolor.art.studio.sticker.StickerSelectListener;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.sticker.ValueDialog;
import com.fennolor.art.studio.task.BaseAsyncTask;
import com.fennolor.art.studio.text.DecorateData;
import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.MemeText;
import com.fennolor.art.studio.text.TextEditor;
import com.fennolor.art.studio.text.TextStickerView;
import com.fennolor.art.studio.text.TransformMatrix;
import com.fennolor.art.studio.widget.RotationDetector;

import image.effect.blur.core.Blur;
import image.effect.blur.core.BlurConfig;
import permission.request.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Editor screen for framing a photo and decorating it with overlays, stickers and text.
 * onStickerSelected receives sticker picks and turns them into StickerView children of
 * stickerContainer. The TargetApi level covers Display.getSize, which onCreate calls on the
 * newer-API branch.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements StickerSelectListener {
    /**
     * Parallel to the toolButtons array built in highlightToolButton: slot i of SELECTED_ICONS and
     * of NORMAL_ICONS is the highlighted and the plain icon of the same footer button, so both
     * arrays must keep six entries in the same order.
     */
    private static final int[] SELECTED_ICONS = new int[]{R.drawable.ic_overlay_white, R.drawable.ic_frame_white, R.drawable.ic_tool_white, R.drawable.ic_sticker_white, R.drawable.ic_blend_white, R.drawable.ic_blur_white};
    private static final int[] NORMAL_ICONS = new int[]{R.drawable.ic_overlay, R.drawable.ic_frame_pink, R.drawable.ic_tool_pink, R.drawable.ic_sticker_pink, R.drawable.ic_blend_pink, R.drawable.collage_blur_pink};
    RelativeLayout mainLayout;
    /**
     * Output of the overlay effect, the effect panel or the blur slider. When it is non-null, not
     * recycled and sourceMode is 0 or 2, drawing, crop and blur use it in place of sourceBitmap.
     */
    Bitmap effectBitmap;
    /**
     * Frame drawn on top of the masked photo. setCachedBitmaps replaces it and recycles the
     * previous one, so other code must not hold on to an old frame bitmap.
     */
    Bitmap frameBitmap;
    Bitmap sourceBitmap;
    /**
     * Opaque black bitmap the size of the frame, made by createBlackBitmap. drawContent paints it
     * into a layer first, and the photo is then drawn with SRC_IN, so the photo shows only where
     * this mask has alpha, which here is the whole frame rectangle.
     */
    Bitmap maskBitmap;
    StickerManager stickerManager;
    FrameLayout stickerContainer;
    /**
     * Maps the source bitmap to screen pixels. resetLayout creates and rebuilds it, and drag,
     * pinch, rotation and applyTransform change it in place; stickers follow it through
     * buildStickerMatrix.
     */
    Matrix imageMatrix;
    /**
     * Both matrices are recreated in each resetLayout call as scale by fitScale and then translate
     * by offsetX and offsetY, so the frame and its mask always cover the same screen rectangle.
     */
    Matrix overlayMatrix;
    Matrix maskMatrix;
    FragmentActivity thisActivity = this;
    Button[] toolButtons;
    private LinearLayout patternContainer;
    private RecyclerView patternRecycler;
    /**
     * Set in onCreate to 140 density-independent pixels. updateSizes subtracts it from
     * screenHeight to get viewHeightLimit.
     */
    float bottomReserve;
    int textContainerId = R.id.pip_text_view_fragment_container;
    EditorView editorView;
    ViewFlipper viewFlipper;
    TextEditor textEditor;
    Context context = this;
    /**
     * Replaced in onCreate by the MAX_SIZE extra before the photo is decoded, so this initial 600
     * is only a placeholder for the field.
     */
    int maxSize = 600;
    /**
     * Starts at 2, so every check for mode 0 or 2 picks effectBitmap whenever a usable one exists.
     */
    int sourceMode = 2;
    /**
     * Both matrices are reused by buildStickerMatrix on every call instead of being allocated per
     * touch event.
     */
    Matrix stickerMatrix = new Matrix();
    Matrix paddingMatrix = new Matrix();
    /**
     * Remove and scale handle icons, decoded on the first sticker pick and then shared by every
     * StickerView created afterwards.
     */
    Bitmap removeIcon;
    Bitmap scaleIcon;
    /**
     * Both stay 0 until onCreate reads the display size, which it does before constructing
     * EditorView, because the EditorView constructor and resetLayout read them.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * Minus one means no frame: EditorView then draws the bare photo, ignores touches and saves at
     * the photo's own fitted size. setCachedBitmaps sets it to a pattern position once a frame and
     * mask are available.
     */
    int selectedFrameIndex = -1;
    private ShopFragment shopFragment;
    /**
     * View id of the footer button whose panel is open, or -1. myClickHandler closes the panel
     * when the same id is tapped again.
     */
    private int selectedToolId;
    private LinearLayout eraserOptionsLayout;
    private int imageOrientation;
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;
    private LinearLayout colorContainer;
    private SeekBar stickerOpacitySeekBar;
    private TextView blurValueText;
    /**
     * Index into toolButtons of the highlighted button, or -1. highlightToolButton uses it to
     * restore the previous button's plain look.
     */
    private int selectedToolIndex = -1;
    /**
     * Added to screenHeight when the content is centred vertically and subtracted from the
     * available height in resetLayout, so the picture stays clear of the banner.
     */
    private float adHeight;
    /**
     * Measured once by a global layout listener in onCreate. While it is still 0, resetLayout uses
     * the header height in its place.
     */
    private int footerHeight;
    private EffectFragment overlayEffect;
    private EffectParams effectParams;
    private LinearLayout stickerOptionsLayout;
    private EffectPanel effectPanel;
    private LinearLayout transparentPhotoLayout;
    private FrameLayout eraserLayout;
    private StickerView editingSticker;
    private FrameLayout stickerEditLayout;
    private PatternAdapter patternAdapter;
    private LinearLayout transparentOptionsLayout;
    private BlurEraserFragment blurFragment;
    /**
     * Save actions passed to PermissionHelper.requestSave and to SaveImageTask. onPostExecute
     * compares against them to choose between finishing, sharing or opening the save screen.
     */
    int actionSaveQuit = 4;
    int actionShare = 5;
    int actionSave = 3;
    private NativeAdManager adHelper = new NativeAdManager();
    private OverlayAdapter overlayAdapter = null;
    private RecyclerView colorRecycler;
    private TextView transparentLabel;
    private CropFragment cropFragment;
    /**
     * onApply crops the source through EditorView.cropBitmap, then clears the fragment's bitmap
     * reference before removing it, so the fragment no longer holds the recycled old source.
     * onCancel only removes the fragment.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }

        @Override
        public void onApply(int left, int top, int right, int bottom) {
            editorView.cropBitmap(left, top, right, bottom);
            cropFragment.setBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cropFragment);
            transaction.commit();
        }
    };
    /**
     * Keeps the enabled state of the eraser undo and redo buttons in step with the EraserView's
     * history. startEraser disables both at the start of each session.
     */
    private EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoAvailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoEmpty() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoEmpty() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }
    };
    /**
     * Entering edit mode closes any tool panel and records the sticker for the option buttons. It
     * then shows the edit overlay with the basic option row and brings the overlay to the front.
     * Leaving edit mode clears editingSticker and hides the overlay.
     */
    private StickerView.EditModeListener stickerEditModeListener = new StickerView.EditModeListener() {
        @Override
        public void onEnterEditMode(StickerView view) {
            showPanel(7);
            selectedToolId = -1;
            FrameEditorActivity.this.editingSticker = view;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            eraserOptionsLayout.setVisibility(View.GONE);
            transparentOptionsLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }

        @Override
        public void onExitEditMode(StickerView view) {
            FrameEditorActivity.this.editingSticker = null;
            stickerEditLayout.setVisibility(View.GONE);
        }
    };
    private EraserView eraserView;
    /**
     * Shared by four seek bars, told apart by id. Opacity, background and foreground update live
     * while dragging. The blur bar acts only on release, because each new radius blurs the whole
     * source bitmap again.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (editingSticker != null) {
                    editingSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.skb_pip_background) {
                // Background alpha goes to backPaint, which draws the mask layer. Foreground alpha
                // goes to overlayPaint, which draws the frame, or the photo itself when no frame
                // is chosen.
                editorView.backPaint.setAlpha(progress);
                editorView.postInvalidate();
            } else if (seekBar.getId() == R.id.skb_pip_foreground) {
                editorView.overlayPaint.setAlpha(progress);
                editorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            if (id == R.id.pip_blur_seek_bar) {
                // Progress is divided by four and clamped to 0..25. For example, progress 37 gives
                // 9.25, which becomes radius 9; progress 120 gives 30, which is capped at 25.
                float blurLevel = progress / 4F;
                if (blurLevel > 25f) {
                    blurLevel = 25f;
                }

                if (blurLevel < 0.0f) {
                    blurLevel = 0.0f;
                }

                blurValueText.setText("" + (int) blurLevel);
                editorView.setBlurRadius((int) blurLevel);
            }
        }
    };
    /**
     * onApply hands the blurred result to setSourceBitmap, which reruns the overlay effect and
     * resets the layout, then clears the fragment's source reference and removes it. onCancel only
     * removes the fragment.
     */
    BlurEraserFragment.BlurEraserListener blurListener = new BlurEraserFragment.BlurEraserListener() {
        @Override
        public void onApply(Bitmap blur) {
            editorView.setSourceBitmap(blur);
            blurFragment.setSourceBitmap(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }

        @Override
        public void onCancel() {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(blurFragment);
            transaction.commit();
        }
    };

    /**
     * Reuses a fragment already registered under the tag, for instance after the activity is
     * recreated. The listener and the source bitmap are set on both paths, so a found fragment
     * also gets the current ones. The effect result is preferred over the raw source, using the
     * same rule as drawContent.
     */
    private void showBlurFragment() {
        FrameLayout container = findViewById(R.id.blur_fragment_container);
        // Raised above the editor and the footer so the blur screen covers them while it is open.
        container.bringToFront();
        FragmentTransaction transaction;
        blurFragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurEraserFragment.newInstance();
            blurFragment.setListener(blurListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                blurFragment.setSourceBitmap(effectBitmap);
            } else {
                blurFragment.setSourceBitmap(sourceBitmap);
            }
            // The fragment gets the launching intent's extras as its arguments, the same bundle
            // the activity read in onCreate.
            blurFragment.setArguments(getIntent().getExtras());
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            transaction.commit();
        } else {
            blurFragment.setListener(blurListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                blurFragment.setSourceBitmap(effectBitmap);
            } else {
                blurFragment.setSourceBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Creates the overlay EffectFragment once, wired to this activity and not added through a
     * fragment transaction. Each render lands in effectBitmap through the callback and triggers a
     * redraw. The overlay list, setSourceBitmap and cropBitmap all call runRender on it, so it
     * must exist before they run, which is why onCreate calls this early.
     */
    private void setupAdjustFragment() {
        if (overlayEffect == null) {
            overlayEffect = new EffectFragment();
            overlayEffect.setSourceBitmap(sourceBitmap);
            overlayEffect.setHasOverlay(true);
            overlayEffect.attachActivity(this);
            overlayEffect.setCallback(new EffectFragment.OnBitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap result) {
                    effectBitmap = result;
                    editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * The activity finishes only when the discard button of the dialog is pressed; dismissing the
     * dialog leaves the editor open.
     */
    private void confirmDiscard() {
        DialogHelper.showDialog(FrameEditorActivity.this, null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Requires editingSticker to be non-null, so it is only reached from the sticker edit row. The
     * sticker's own alpha drops to 0 so that only the eraser's preview is visible. finishEraser
     * later restores the alpha from the eraser, whether or not the erasing is kept.
     */
    private void startEraser() {
        eraserView = new EraserView(FrameEditorActivity.this, editingSticker);
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserLayout.addView(eraserView);
        editingSticker.setBitmapAlpha(0);
        eraserOptionsLayout.setVisibility(View.VISIBLE);
        stickerOptionsLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.pip_header).bringToFront();
    }

    /**
     * Swaps the colour picker for the pattern list. The container is looked up lazily in case this
     * runs before onCreate assigned it.
     */
    private void hideColorContainer() {
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the frame panel and records the frame button as the active tool, so tapping that
     * button again closes the panel.
     */
    private void selectPipTool() {
        selectedToolId = R.id.button_pip;
        showPanel(1);
    }

    /**
     * Dispatches clicks from the header, footer and panel buttons by view id. Any open eraser
     * session is first closed without keeping its strokes, and the sticker being edited is
     * deselected. Ids that match none of the cases are passed on to the effect panel when it is
     * visible.
     */
    public void myClickHandler(View view) {

        finishEraser(false);
        if (editingSticker != null) {
            editingSticker.setViewSelected(false);
        }

        int id = view.getId();
        // Tapping the button of the panel that is already open closes the panel and clears the
        // active tool.
        if (selectedToolId == id) {
            showPanel(7);
            selectedToolId = -1;
            return;
        }
        if (id == R.id.button_frame_overlay) {
            showPanel(0);
            selectedToolId = id;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Overlay");
            return;
        }
        if (id == R.id.button_pip_sticker) {
            showPanel(3);
            selectedToolId = id;
            if (!PremiumChecker.isStickerTutorialShown(this)) {
                // Waits one second so the shop fragment has laid out its items. The tutorial flag
                // is stored only when the target item view was found, so the hint is tried again
                // on a later visit otherwise.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View selectSticker = shopFragment.getItemView(0, 6);
                        if (selectSticker != null) {
                            TutorialHelper.showTutorial(FrameEditorActivity.this, selectSticker,
                                    getString(R.string.tutorial_select_sticker_title),
                                    getString(R.string.tutorial_select_sticker), true);
                            PremiumChecker.setStickerTutorialShown(FrameEditorActivity.this, true);
                        }
                    }
                }, 1000);
            }
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Sticker");
            return;
        }
        if (id == R.id.button_pip_text) {
            showPanel(7);
            if (textEditor != null) {
                // Text, adjustment, crop and blur open their own full screens, so they close the
                // panel and leave selectedToolId at -1 instead of acting as toggles.
                textEditor.showTextEditor(thisActivity, stickerContainer, textContainerId);
            }
            selectedToolId = -1;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Text");
            return;
        }
        if (id == R.id.button_pip_adj) {
            showPanel(7);
            showFullFragment();
            selectedToolId = -1;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Adjustment");
            return;
        }

        if (id == R.id.button_pip) {
            showPanel(1);
            selectedToolId = id;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-FrameBtn");
            return;
        }
        if (id == R.id.button_save_pip_image) {
            // Saving goes through the storage permission helper with actionSave; the save itself
            // starts only once the helper lets it continue.
            PermissionHelper.requestSave(this, actionSave);
            return;
        }
        if (id == R.id.button_cancel_pip_image) {
            confirmDiscard();
            return;
        }
        if (id == R.id.button_pip_layout) {
            showPanel(2);
            selectedToolId = id;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Tool");
            return;
        }
        if (id == R.id.button_straighten_rotate_left) {
            // applyTransform codes: 3 rotates 90 degrees left, 2 rotates 90 right, 4 flips
            // horizontally, 5 flips vertically and 0 resets the layout.
            editorView.applyTransform(3);
            return;
        }
        if (id == R.id.button_straighten_rotate_right) {
            editorView.applyTransform(2);
            return;
        }
        if (id == R.id.button_straighten_flip_horizontal) {
            editorView.applyTransform(4);
            return;
        }
        if (id == R.id.button_straighten_flip_vertical) {
            editorView.applyTransform(5);
            return;
        }
        if (id == R.id.nocrop_center) {
            editorView.applyTransform(0);
            return;
        }
        if (id == R.id.button_pip_crop) {
            showPanel(7);
            showCropFragment();
            selectedToolId = -1;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Crop");
            return;
        }
        if (id == R.id.button_pip_blur) {
            showPanel(7);
            showBlurFragment();
            selectedToolId = -1;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Blur");
            return;
        }
        if (id == R.id.button_pip_blender) {
            showPanel(4);
            selectedToolId = id;
            Analytics.logEvent(FrameEditorActivity.this, "Frame-Transparent");
            return;
        }
        if (id == R.id.button_collage_pattern_download) {
            // The shop opens only when the network is up and the pack catalogue has frame packs.
            // Request code 2312 is for frames and 2311 for stickers, and onActivityResult tells
            // the results apart by these codes.
            if (DisplayUtils.isNetworkAvailable(this) && PackRepository.packs != null && PackRepository.packs.getFramePacks() != null) {
                Analytics.logEvent(FrameEditorActivity.this, "Frame-FrameShop");
                Intent intent = new Intent(FrameEditorActivity.this, ShopActivity.class);
                intent.putExtra("is_frame_shop", true);
                startActivityForResult(intent, 2312);
            } else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (id == R.id.rlt_fragment_sticker_shop) {

            if (DisplayUtils.isNetworkAvailable(this) && PackRepository.packs != null && PackRepository.packs.getStickerPacks() != null) {
                Analytics.logEvent(FrameEditorActivity.this, "Frame-StickerShop");
                Intent intent = new Intent(FrameEditorActivity.this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                startActivityForResult(intent, 2311);
            } else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            return;

        }
        if (id == R.id.hide_color_container) {
            hideColorContainer();
            return;
        }

        // Buttons that belong to the effect panel's own layout reach it through this fallback.
        if (effectPanel != null && effectPanel.isVisible()) {
            effectPanel.myClickHandler(view);
        }
    }

    /**
     * Sticker shop results refresh the shop fragment and may select a sticker by id. Frame shop
     * results rebuild the pattern adapter after a download. Because setupPatternRecycler creates a
     * new adapter, its inner adapter must be set on the recycler again. Choosing a frame by id
     * first resets selectedFrameIndex to -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if (isDownloadCompleted && shopFragment != null) {
                    shopFragment.refreshItems();
                }

                String stickerIdSelected = data.getStringExtra("is_use_sticker");
                if (stickerIdSelected != null && !stickerIdSelected.equals("") && shopFragment != null) {
                    shopFragment.selectItem(stickerIdSelected);
                }
            }
        } else if (requestCode == 2312 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if (isDownloadCompleted) {
                    setupPatternRecycler();
                    patternRecycler.setAdapter(patternAdapter.adapter);
                    patternAdapter.adapter.notifyDataSetChanged();
                }

                String stickerIdSelected = data.getStringExtra("is_use_sticker");
                if (stickerIdSelected != null && !stickerIdSelected.equals("")) {
                    selectedFrameIndex = -1;
                    patternAdapter.selectPattern(stickerIdSelected);
                }
            }
        }
    }

    /**
     * Back is handled in priority order: the sticker edit overlay, crop, blur, the text editor,
     * the effect panel, the colour picker, an open tool panel, text and sticker selection, and
     * finally the discard dialog. Each step consumes the press, so only the first matching case
     * runs.
     */
    @Override
    public void onBackPressed() {

        // While the eraser layout of the sticker edit overlay is showing, back steps out of the
        // opacity row or the eraser row, or deselects the sticker, and never reaches the checks
        // below.
        if (eraserLayout.isShown()) {
            if (transparentOptionsLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
            } else if (eraserOptionsLayout.isShown()) {
                finishEraser(false);
            } else if (stickerOptionsLayout.isShown()) {
                if (editingSticker != null) {
                    editingSticker.setViewSelected(false);
                }
            }

            return;
        }

        // Ensures both helpers exist before the chain below calls into them.
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }

        if (textEditor == null) {
            textEditor = new TextEditor();
        }
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.cancel();
        } else if (textEditor != null && textEditor.onBackPressed(thisActivity)) {
            return;
        } else if (effectPanel != null && effectPanel.isVisible()) {
            // The effect panel may use back itself, for example to close an inner screen. Only
            // when it declines is the panel hidden.
            if (!effectPanel.onBackPressed()) {
                toggleFullFragment(false);
            }
        } else if (viewFlipper.getDisplayedChild() == 1 && colorContainer.getVisibility() == View.VISIBLE) {
            hideColorContainer();
            return;
        } else if (viewFlipper.getDisplayedChild() != 7) {
            showPanel(7);
            selectedToolId = -1;
        } else if (textEditor != null && textEditor.closeEditor(thisActivity)) {
            return;
        } else if (stickerManager != null && stickerManager.handleBack()) {
            return;
        } else if (textEditor != null && stickerContainer != null && TextEditor.clearSelection(stickerContainer)) {
            return;
        } else {
            confirmDiscard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // About 140 dp kept free at the bottom. For example, density 3.0 gives 420 pixels.
        bottomReserve = displayMetrics.density * 140;

        // / step 1
        //Lấy bundle (Dữ liệu) được truyền qua
        Bundle extra = getIntent().getExtras();
        //Lấy được đường dẫn ảnh được truyền qua
        String photoPath = extra.getString("selectedImagePath");
        //Lấy giá trị maxSize được truyền qua
        maxSize = extra.getInt("MAX_SIZE");
        //Lấy hướng ảnh được truyền qua
        imageOrientation = extra.getInt("orientationImage");
        // Decoded no larger than maxSize and turned by the given orientation. If decoding fails,
        // the activity shows a toast and finishes before any view is set up, which is why
        // onDestroy checks every bitmap and the pattern adapter for null.
        sourceBitmap = ImageLoader.loadBitmap(photoPath, maxSize, imageOrientation);

        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // Centres the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

            finish();

            return;
        }

        // / step 2
        onSourceBitmapLoaded(sourceBitmap);

        // The screen size must be known before EditorView is built below, because its constructor
        // runs resetLayout on these values.
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // ---- Ads
        mainLayout = findViewById(R.id.layout_pip_main);
        // The banner height comes from the ads library's smart banner size when ads are enabled,
        // and from a fixed dimension otherwise. Either way, resetLayout uses it for centring.
        if (AdConfig.getInstance().isEnabled()) {
            adHeight = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = getResources().getDimension(R.dimen.facebook_ads_height_50);
        }
        // step 3
        //View được sử dụng để vẽ ảnh lên chế độ này, trong kich thước của layout
        editorView = new EditorView(this);
        // Wrap content, centred in the parent. What EditorView draws is placed by its own matrices
        // in screen coordinates.
        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(editorView, editorParams);

        viewFlipper = findViewById(R.id.pip_view_flipper);

        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // Must precede the overlay list setup and any setSourceBitmap or cropBitmap call, since
        // these render through overlayEffect.
        setupAdjustFragment();

        LinearLayout sponsored = findViewById(R.id.ll_frame_sponsored);
        if (PremiumChecker.isPremium(this)) {
            //hide ad
            sponsored.setVisibility(View.GONE);
        } else {
            // Native and interstitial ads are loaded only for non-premium users. openSaveScreen
            // later shows the interstitial through the same helper.
            adHelper.loadNativeAd(this, sponsored, 1);
            adHelper.loadInterstitial(this);
        }

        //Mẫu để lập trình cho pattern, ở đây là 1,2,3... hiện ở dưới lớp khung nền ảnh.
        patternRecycler = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorContainer = findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(patternLayoutManager);
        // setupPatternRecycler hands colorContainer to the new adapter, so colorContainer is
        // looked up just above. colorRecycler is still null at this point, so setupPatternRecycler
        // finds and configures it itself.
        setupPatternRecycler();
        patternRecycler.setAdapter(patternAdapter.adapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());

        colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        colorRecycler.setLayoutManager(colorLayoutManager);

        //tạo container chứa sticker
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();
        // Every view added to the container, whether new or restored, gets a touch-up listener
        // from HierarchyListener. A sticker also gets the edit mode listener there.
        stickerContainer.setOnHierarchyChangeListener(new HierarchyListener());

        List<StickerItem> stickers = StickerRepository.stickers;
        // The overlay button and its list are set up only when the sticker repository has items.
        // The same flag later picks which footer child the tutorial scroll uses.
        final boolean hasOverlays = stickers != null && stickers.size() > 0;
        LinearLayoutManager layoutManager = null;
        if (hasOverlays) {
            Button overlayButton = findViewById(R.id.button_frame_overlay);
            overlayButton.setVisibility(View.VISIBLE);
            overlayAdapter = new OverlayAdapter(StickerRepository.stickers, this, R.layout.item_overlay_pattern);
            overlayAdapter.setShowNone(false);
            overlayAdapter.setShowDownload(true);
            overlayAdapter.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(StickerItem item, int position) {
                    // Tapping the item that is already selected does nothing, so the overlay is
                    // not rendered again.
                    if (overlayAdapter.getSelectedPosition() != position) {
                        overlayEffect.setPresetResId(true, item.resId);
                        overlayEffect.runRender();

                        overlayAdapter.setSelectedPosition(position);
                    }
                }
            });
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView overlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(layoutManager);
            overlayRecycler.setAdapter(overlayAdapter);
            SeekBar seekBar = findViewById(R.id.skb_frame_overlay_transparent);
            DisplayUtils.tintSeekBar(this, seekBar);
            // The overlay alpha is applied only when the drag ends, because setFilterAlpha acts on
            // the rendered effect.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    overlayEffect.setFilterAlpha(seekBar.getProgress());
                }
            });

        }

        FrameLayout container = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        float itemSize = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
        int bottomInset = DisplayUtils.getBottomInset(this);
        // The shop height fits two and a half grid rows plus its header and the bottom inset. For
        // example, 100 px items, a 40 px header and no inset give 200 + 50 + 40 = 290 px.
        layoutParams.height = (int) ((2.0f * itemSize) + (itemSize / 2.0f) + getResources().getDimension(R.dimen.height_header_sticker_frame) + bottomInset);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        // bringToFront calls stack in call order, so the last call ends on top. setupFullFragment
        // later raises the effect container above all of these.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();

        final HorizontalScrollView footer = findViewById(R.id.pip_footer);
        // Runs once: the listener removes itself and stores the footer height. This only affects
        // later resetLayout calls, since the first one ran in the EditorView constructor with
        // footerHeight still 0.
        footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = footer.getHeight();
            }
        });
        footer.bringToFront();

        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();

        findViewById(textContainerId).bringToFront();

        // Created fresh here. On recreation, the saved text and sticker views are rebuilt into
        // stickerContainer, and onRestoreInstanceState later restores the text editor's own state.
        textEditor = new TextEditor();
        stickerManager = new StickerManager();

        //khôi phục lại trạng thái sticker, text đã thêm vào từ đầu tiên tới Frame layout ở đây.
        if (savedInstanceState != null) {
            if (textEditor != null) {
                textEditor.restoreViews(thisActivity, stickerContainer, textContainerId);
            }

            if (stickerManager != null) {
                stickerManager.restoreStickers(thisActivity, stickerContainer);
            }
        }

        SeekBar skbForeground = findViewById(R.id.skb_pip_foreground);
        skbForeground.setOnSeekBarChangeListener(seekBarListener);
        // The progress bar is tinted on all API levels. The thumb is tinted only from Jelly Bean
        // on, where SeekBar.getThumb exists.
        skbForeground.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red_main),
                PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skbForeground.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.red_main),
                    PorterDuff.Mode.SRC_IN);
        }

        SeekBar skbBackground = findViewById(R.id.skb_pip_background);
        skbBackground.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.tintSeekBar(this, skbBackground);

        SeekBar skbBlur = findViewById(R.id.pip_blur_seek_bar);
        skbBlur.setOnSeekBarChangeListener(seekBarListener);
        DisplayUtils.tintSeekBar(this, skbBlur);

        transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        transparentLabel = findViewById(R.id.txt_frame_transparent_frame);

        blurValueText = findViewById(R.id.pip_blur_text_view);

        // The activity's effect parameters start empty. setEffectParams replaces them with a copy
        // after each applied effect.
        effectParams = new EffectParams();

        // The shop fragment must exist before the sticker tutorial asks it for item views.
        // setupFullFragment adds the effect panel hidden.
        showShopFragment();
        setupFullFragment();

        // Meme mode hides the frame button and, unless a sticker was preselected, adds top and
        // bottom captions. Their positions come from offsetY and contentHeight, which the
        // EditorView constructor already computed.
        boolean meme = extra.getBoolean("meme", false);
        if (meme) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);

            if (TextUtils.isEmpty(extra.getString("selectedSticker", null))) {
                addMemeText("TOP TEXT", true);
                addMemeText("BOTTOM TEXT", false);
            }

            showPanel(7);
        } else {
            String pack = extra.getString("selectedSticker", null);
            if (pack == null || pack.equals("")) {
                // Frame type 0 selects a built-in frame by name and resource, type 2 a downloaded
                // frame by name, and -2 starts with no frame in transparent mode. Any other value
                // selects position selectedFrameIndex, which is still -1 here, on page 0.
                int frameType = extra.getInt("selectedFrameType", -1);
                String frameName = extra.getString("selectedPackFrame", null);
                if (frameType == 0) {
                    int frameRes = extra.getInt("selectedFrameRes", 0);
                    patternAdapter.selectPattern(frameName, frameRes);
                    selectPipTool();
                } else if (frameType == 2) {
                    patternAdapter.selectPattern(frameName);
                    selectPipTool();
                } else if (frameType == -2) {
                    showPanel(7);
                    if (colorContainer.getVisibility() == View.VISIBLE) {
                        hideColorContainer();
                    }

                    setTransparentMode(true);
                } else {
                    patternAdapter.selectPosition(selectedFrameIndex, 0);
                    selectPipTool();
                }
            } else {
                // The default overlay pack opens the overlay panel and applies the overlay at
                // selectedStickerPos when that index is within the repository. When there are no
                // overlays, overlayAdapter is null and this is skipped. Any other pack opens the
                // sticker panel.
                if (pack.equals("_default_overlay")) {
                    showPanel(0);
                    if (overlayAdapter != null) {
                        int pos = extra.getInt("selectedStickerPos", -1);
                        List<StickerItem> overlays = StickerRepository.stickers;
                        if (pos >= 0 && overlays != null && overlays.size() > pos) {
                            StickerItem item = StickerRepository.stickers.get(pos);
                            overlayEffect.setPresetResId(true, item.resId);
                            overlayEffect.runRender();
                            overlayAdapter.setSelectedPosition(pos);

                            if (layoutManager != null) {
                                layoutManager.scrollToPosition(pos);
                            }
                        }
                    }
                } else {
                    showPanel(3);
                }

                if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorContainer();
                }
            }
        }

        // A new user who has already seen the footer tutorial gets a scroll hint. After 0.5 s the
        // footer scrolls right by the width of child 1 when there are no overlays, or child 0
        // otherwise, and after 1.5 s it scrolls back to the left edge.
        boolean squareTutorialShown = PremiumChecker.isSquareFooterTutorialShown(this);
        if (PremiumChecker.isNewUser(this) && squareTutorialShown) {
            final LinearLayout squareLayout = findViewById(R.id.square_footer_inner_container);

            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.scrollTo(squareLayout.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth(), 0);
                }
            }, 500);

            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }

        // The first visit shows the sticker-tab tutorial after one second and stores the flag
        // straight away, so it appears only once.
        if (!squareTutorialShown) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialHelper.showTutorial(FrameEditorActivity.this, findViewById(R.id.button_pip_sticker),
                            getString(R.string.tutorial_select_sticker_tab_title),
                            getString(R.string.tutorial_select_sticker_tab), true);
                    PremiumChecker.setSquareFooterTutorialShown(FrameEditorActivity.this, true);
                }
            }, 1000);
        }

        // The sticker edit views are looked up last. stickerEditModeListener, onBackPressed and
        // onEditStickerBtnClick use them, so they rely on onCreate having run to the end.
        stickerEditLayout = findViewById(R.id.fl_sticker_edit);
        eraserLayout = findViewById(R.id.fl_eraser_sticker);

        stickerOptionsLayout = findViewById(R.id.ll_sticker_edit_option);
        eraserOptionsLayout = findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptionsLayout = findViewById(R.id.ll_sticker_edit_transparent);
        stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);

        DisplayUtils.tintSeekBar(this, stickerOpacitySeekBar);
        stickerOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Recycles the bitmaps this activity holds, including the pattern adapter's frame, and nulls
     * the fields so draw code that checks isRecycled or null skips them. The ad helper is
     * destroyed before the superclass call.
     */
    @Override
    public void onDestroy() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }

        sourceBitmap = null;

        if (patternAdapter != null) {
            Bitmap bmp = patternAdapter.frameBitmap;
            if (bmp != null) {
                bmp.recycle();
            }
        }

        if (adHelper != null) {
            adHelper.destroy();
        }

        super.onDestroy();
    }

    /**
     * Click handler for the sticker edit rows. Opening opacity syncs the seek bar to the sticker's
     * current alpha. Size, hardness, undo and redo act on eraserView, so they are only reachable
     * while startEraser's row is visible.
     */
    public void onEditStickerBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sticker_transparent:
                stickerOptionsLayout.setVisibility(View.GONE);
                transparentOptionsLayout.setVisibility(View.VISIBLE);
                stickerOpacitySeekBar.setProgress(editingSticker.getBitmapAlpha());
                break;
            case R.id.btn_transparent_sticker_done:
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_eraser:
                startEraser();
                break;
            case R.id.btn_eraser_sticker_done:
                finishEraser(true);
                break;
            case R.id.btn_sticker_eraser_size:
                // The dialog starts from the eraser's current stroke width, and each chosen value
                // is applied to the eraser straight away.
                ValueDialog.show(this, ValueDialog.Type.SIZE, (int) eraserView.getStrokeWidth(), new ValueDialog.Listener() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setStrokeWidth(value);
                    }
                });
                break;
            case R.id.btn_sticker_eraser_hardness:
                ValueDialog.show(this, ValueDialog.Type.HARDNESS, (int) eraserView.getBlurRadius(), new ValueDialog.Listener() {
                    @Override
                    public void onValueChanged(int value) {
                        eraserView.setBlurRadius(value);
                    }
                });
                break;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                break;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The permission result is forwarded to PermissionHelper together with this activity, so
        // it can carry on with the pending save.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Runs after onCreate. The helpers and the container are ensured again before the text
        // editor restores its saved state into the container.
        super.onRestoreInstanceState(savedInstanceState);

        if (textEditor == null) {
            textEditor = new TextEditor();
        }
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }

        if (stickerContainer == null) {
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }

        if (textEditor != null) {
            textEditor.restoreInstanceState(thisActivity, savedInstanceState, stickerContainer, textContainerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The text views' state is written into the bundle before the superclass saves its own, so
        // onRestoreInstanceState can read it back.
        if (textEditor != null) {
            textEditor.saveInstanceState(outState, stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * True means there is no frame: the transparent-photo row is hidden and the label names the
     * photo. False shows that row and labels the frame.
     */
    private void setTransparentMode(boolean transparent) {
        if (transparent) {
            transparentPhotoLayout.setVisibility(View.GONE);
            transparentLabel.setText(getString(R.string.transparent_photo));
        } else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
            transparentLabel.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Does nothing when no eraser session is open. With apply true, the erased bitmap replaces the
     * sticker's bitmap. In both cases the alpha is restored from the eraser, since startEraser set
     * the sticker to 0. The eraser view is then removed and the basic option row returns.
     */
    private void finishEraser(boolean apply) {
        EraserView eraser = this.eraserView;
        if (eraser == null) {
            return;
        }
        if (apply) {
            editingSticker.stickerBitmap = eraser.getSourceBitmap();
        }
        editingSticker.setBitmapAlpha(this.eraserView.getBitmapAlpha());
        eraserLayout.removeView(this.eraserView);
        this.eraserView = null;
        eraserOptionsLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The button array is built lazily in the same order as the icon arrays. The previous button
     * is restored to its plain look first. Then the new one is highlighted when its index is 0..5,
     * and -1 only clears the highlight.
     */
    private void highlightToolButton(int index) {
        if (toolButtons == null) {
            toolButtons = new Button[6];
            toolButtons[0] = findViewById(R.id.button_frame_overlay);
            toolButtons[1] = findViewById(R.id.button_pip);
            toolButtons[2] = findViewById(R.id.button_pip_layout);
            toolButtons[3] = findViewById(R.id.button_pip_sticker);
            toolButtons[4] = findViewById(R.id.button_pip_blender);
            toolButtons[5] = findViewById(R.id.button_pip_blur);
        }
        if (selectedToolIndex >= 0) {
            Button button = toolButtons[selectedToolIndex];
            button.setBackgroundResource(R.drawable.collage_footer_button);
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, NORMAL_ICONS[selectedToolIndex]), null,
                    null);
            button.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        if (index >= 0 && index < SELECTED_ICONS.length) {
            toolButtons[index].setBackgroundResource(R.color.red_main);
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, SELECTED_ICONS[index]), null,
                    null);
            toolButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        }
        selectedToolIndex = index;
    }

    // Index 7 is the empty panel; the others belong to the footer tool buttons
    void showPanel(int index) {
        ViewFlipper flipper = viewFlipper;
        if (flipper != null) {
            int displayedChild = flipper.getDisplayedChild();
            if (index == 0) {
                highlightToolButton(0);
                if (displayedChild == 0) {
                    return;
                }
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
                viewFlipper.setDisplayedChild(0);
            } else if (index == 1) {
                highlightToolButton(1);
                if (displayedChild == 1) {
                    return;
                }
                if (displayedChild == 0) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                } else {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                }
                viewFlipper.setDisplayedChild(1);
            } else if (index == 2) {
                highlightToolButton(2);
                if (displayedChild == 2) {
                    return;
                }
                if (displayedChild == 7) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(2);
            } else if (index == 3) {
                highlightToolButton(3);
                if (displayedChild == 3) {
                    return;
                }
                if (displayedChild == 7) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(3);
            } else if (index == 4) {
                highlightToolButton(4);
                if (displayedChild == 4) {
                    return;
                }
                if (displayedChild == 7) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(4);
            } else if (index == 5) {
                highlightToolButton(5);
                if (displayedChild == 5) {
                    return;
                }
                if (displayedChild == 7) {
                    viewFlipper.setInAnimation(slideInLeft);
                    viewFlipper.setOutAnimation(slideOutRight);
                } else {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                }
                viewFlipper.setDisplayedChild(5);
            } else if (index == 7) {
                highlightToolButton(-1);
                if (displayedChild != 7) {
                    viewFlipper.setInAnimation(slideInRight);
                    viewFlipper.setOutAnimation(slideOutLeft);
                    viewFlipper.setDisplayedChild(7);
                }
            }
        }
    }

    /**
     * Same pattern as showBlurFragment: a fragment found by tag is reused, and the listener and
     * bitmap are set on both paths. The effect result is preferred over the raw source under the
     * same sourceMode rule.
     */
    void showCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(effectBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commit();
        } else {
            cropFragment.setCropListener(cropListener);
            if (effectBitmap != null && !effectBitmap.isRecycled() && (sourceMode == 0 || sourceMode == 2)) {
                cropFragment.setBitmap(effectBitmap);
            } else {
                cropFragment.setBitmap(sourceBitmap);
            }
        }
    }

    /**
     * Runs its body once, while effectPanel is null. A new panel is added and then hidden in a
     * second transaction, and a commit that throws is ignored. A panel found by tag gets the
     * current source instead. The listener stores applied results in effectBitmap and copies the
     * parameters through setEffectParams.
     */
    void setupFullFragment() {
        if (effectPanel == null) {
            effectPanel = (EffectPanel) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (effectPanel == null) {
                effectPanel = new EffectPanel();
                effectPanel.setArguments(getIntent().getExtras());
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.pip_effect_fragment_container, effectPanel, "FULL_FRAGMENT");
                    transaction.commit();
                } catch (Exception e) {
                }
            } else {
                effectPanel.setSource(sourceBitmap, effectParams);
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(effectPanel);
                transaction.commit();
            } catch (Exception e) {
            }
            effectPanel.setListener(new EffectPanel.OnEffectListener() {
                @Override
                public void onEffectApplied(Bitmap bitmap, EffectParams params) {
                    effectBitmap = bitmap;
                    editorView.setEffectParams(params);
                    editorView.postInvalidate();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.hide(effectPanel);
                    transaction.commit();
                    editorView.postInvalidate();
                }

                @Override
                public void onEffectCancelled() {
                    toggleFullFragment(false);
                    editorView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    void showShopFragment() {
        if (shopFragment == null) {
            shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (shopFragment == null) {
                shopFragment = new ShopFragment();
                shopFragment.setArguments(getIntent().getExtras());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }

    /**
     * paddingMatrix is reset to identity on each call, so the result is a copy of imageMatrix. The
     * same stickerMatrix object is returned every time, so a caller keeping it sees later calls
     * overwrite it.
     */
    Matrix buildStickerMatrix() {
        stickerMatrix.reset();
        paddingMatrix.reset();
        stickerMatrix.set(imageMatrix);
        stickerMatrix.postConcat(paddingMatrix);
        return stickerMatrix;
    }

    /**
     * Requires setupFullFragment to have created effectPanel. The panel always gets the raw source
     * and the last applied parameters, not effectBitmap.
     */
    public void showFullFragment() {
        effectPanel.setSource(sourceBitmap, effectParams);
        toggleFullFragment(true);
    }

    /**
     * Builds a new PatternAdapter bound to the pattern and colour containers, with the same white
     * and red as the footer buttons. Selections come back through PatternListener.
     */
    void setupPatternRecycler() {
        if (colorRecycler == null) {
            colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(manager);
        }
        int normalColor = getResources().getColor(R.color.white_fa);
        int selectedColor = getResources().getColor(R.color.red_main);
        patternContainer = findViewById(R.id.pattern_container);
        patternAdapter = new PatternAdapter(this, new PatternListener(), patternContainer, colorContainer, colorRecycler, normalColor, selectedColor);
        patternAdapter.init(this, normalColor, selectedColor, true);
    }

    /**
     * SaveActivity starts only after the interstitial reports it closed, and only for a non-null
     * path. The intent carries the folder, hashtag text, the ads flag and any saveMessage from the
     * launching intent.
     */
    void openSaveScreen(final String path) {
        adHelper.showInterstitial(this, new InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(context, SaveActivity.class);
                if (path != null) {
                    intent.putExtra("imagePath", path);
                    intent.putExtra("is_save_image", true);
                    intent.putExtra("folder", getString(R.string.directory));
                    intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                    intent.putExtra("should_show_ads", !PremiumChecker.isPremium(context));
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        intent.putExtra("saveMessage", getIntent().getExtras().getString("saveMessage"));
                        // A share event is logged only when the launching intent carried a
                        // non-empty saveMessage.
                        if (!TextUtils.isEmpty(getIntent().getExtras().getString("saveMessage"))) {
                            Analytics.logShareEvent(FrameEditorActivity.this, false, true, false);
                        }
                    }
                    intent.putExtra("show_inter_ad", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A transaction is committed only when the panel's state actually changes, so repeated calls
     * with the same value are harmless.
     */
    void toggleFullFragment(boolean show) {
        if (show && effectPanel.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(effectPanel);
            transaction.commit();
        }
        if (!show && effectPanel.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(effectPanel);
            transaction.commit();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    // --------- listener callback
    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public void onTextRemoved(int id) {
    }

    /**
     * Type 0 stickers are decoded from a resource and type 2 from a file path, both at full size;
     * other types are ignored. The new sticker is selected, which deselects the others, before it
     * is added. Adding it triggers HierarchyListener. A failed decode shows an error toast
     * instead.
     */
    @Override
    public void onStickerSelected(StickerItem item, int pos) {
        if (removeIcon == null) {
            removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
        }
        if (scaleIcon == null) {
            scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
        }
        if (item.getType() == 0) {
            Bitmap bmp = ImageLoader.decodeResource(getResources(), item.resId, -1);
            if (bmp != null) {
                StickerView sticker = new StickerView(this, bmp, null, removeIcon, scaleIcon, item.resId, null);
                sticker.setTextAndStickerSelectedListner(StickerManager.getSelectionListener(stickerContainer));
                sticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(sticker);
                stickerContainer.addView(sticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else if (item.getType() == 2) {
            Bitmap bmp = ImageLoader.decodeFile(item.path, -1);
            if (bmp != null) {
                StickerView sticker = new StickerView(this, bmp, null, removeIcon, scaleIcon, item.resId, item.path);
                sticker.setTextAndStickerSelectedListner(StickerManager.getSelectionListener(stickerContainer));
                sticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(sticker);
                stickerContainer.addView(sticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The save runs asynchronously, so the analytics event is logged as soon as the task starts,
     * not when it finishes.
     */
    public void saveImage(int action) {
        new SaveImageTask().execute(action);
        if (action == actionSave) {
            Analytics.logEvent(this, "Frame-SaveNormal");
        } else if (action == actionSaveQuit) {
            Analytics.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * bottom simplifies to 2·margin + text height. A top caption sits at offsetY + margin/2 + text
     * height, and a bottom caption at offsetY + contentHeight − margin/2. For example, width 1400
     * gives margin 100; with text height 60, offsetY 200 and contentHeight 1000, the captions land
     * at 310 and 1150. An x of −1 is passed to addText.
     */
    private void addMemeText(String text, boolean top) {
        MemeText memeText = new MemeText(getResources().getDimension(R.dimen.frame_make_meme));
        memeText.setFont("fonts/impact.ttf", this);
        memeText.text = text;
        float offsetY = editorView.offsetY;
        float margin = getResources().getDisplayMetrics().widthPixels / 14.0F;
        Rect rect = new Rect();
        String content = memeText.text;
        memeText.paint.getTextBounds(content, 0, content.length(), rect);
        float bottom = offsetY + margin - (offsetY - rect.height() - margin);
        float posY = top ? offsetY + (bottom - margin * 3.0F / 2.0F) : offsetY + (editorView.contentHeight - margin / 2.0F);
        textEditor.addText(thisActivity, stickerContainer, memeText, textContainerId, -1.0F, posY);
    }

    /**
     * The storage rationale cannot be dismissed: the user must proceed or cancel the pending
     * permission request.
     */
    public void showStorageRationale(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }

    /**
     * A negative position is clamped to 0. With both bitmaps present, the previous frame and mask
     * are recycled and replaced, the index is stored and the layout is recomputed. If either is
     * null, the index becomes -1, so the photo is drawn without a frame, and the old frame and
     * mask stay assigned.
     */
    private void setCachedBitmaps(int position, Bitmap frame, Bitmap mask) {
        if (position < 0) {
            position = 0;
        }
        if (frame != null && mask != null) {
            selectedFrameIndex = position;
            if (frameBitmap != null) {
                frameBitmap.recycle();
            }
            frameBitmap = frame;
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }
            maskBitmap = mask;
            if (editorView != null) {
                editorView.resetLayout();
                editorView.invalidate();
            }
            DisplayUtils.onFrameChanged(context);
            return;
        }
        selectedFrameIndex = -1;
        if (editorView != null) {
            editorView.resetLayout();
            editorView.invalidate();
        }
    }

    /**
     * Fully opaque black at the frame's size. Used as the mask, it lets SRC_IN draw the photo
     * across the whole frame rectangle.
     */
    public Bitmap createBlackBitmap(Bitmap bitmap) {
        Bitmap blackFrame = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(blackFrame).drawColor(Color.BLACK);
        return blackFrame;
    }

    /**
     * matrix is only checked for null; the work uses the stickerMatrix field. For every child with
     * a transform, the view's matrix becomes its base matrix followed by stickerMatrix, so
     * stickers and text move with the photo. Each child is cast to DecorateView, so the container
     * must hold only DecorateView children.
     */
    void updateStickerMatrices(Matrix matrix) {
        if (matrix != null) {
            if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
                int childCount = stickerContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    DecorateView child = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateData data = child.getData();
                    TransformMatrix transform = data.getTransformMatrix();
                    if (transform != null) {
                        child.setMatrix(transform);
                        TransformMatrix padded = new TransformMatrix(data.getBaseMatrix());
                        padded.postConcat(stickerMatrix);
                        child.setMatrix(padded);
                        child.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Only one StickerView shows as selected: all others in the container are deselected before
     * the given one is selected.
     */
    void selectSticker(StickerView sticker) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        sticker.setViewSelected(true);
    }

    /**
     * Hook called by onCreate once the photo has loaded, before any view setup; it does nothing
     * here.
     */
    public void onSourceBitmapLoaded(Bitmap bitmap) {
    }

    /**
     * onPreExecute shows a progress dialog. doInBackground renders and writes the file off the
     * main thread. onPostExecute acts on the result. The action code arrives as the first
     * parameter, and savedPath stays null when writing failed.
     */
    private class SaveImageTask extends BaseAsyncTask<Object, Object, Object> {
        int saveAction = 0;
        ProgressDialog progressDialog;
        String savedPath = null;

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null) {
                saveAction = (Integer) params[0];
            }

            savedPath = editorView.saveToFile();

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog = null;
            }

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            // On a failed write the task stops after the error toast, so neither the media scan
            // nor any follow-up screen runs.
            if (savedPath == null) {
                Toast.makeText(context, R.string.save_image_error_message, Toast.LENGTH_LONG).show();
                return;
            }
            // Save-and-quit shows where the file went, starts a media scan and finishes the
            // activity.
            if (this.saveAction == actionSaveQuit) {
                super.onPostExecute(result);

                Toast toast = Toast.makeText(context, String.format(getString(R.string.save_image_message),
                        getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

                new MediaScanner(getApplicationContext(), new File(savedPath), null);

                finish();
            } else if (this.saveAction == actionShare) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, DisplayUtils.getFileUri(FrameEditorActivity.this, new File(savedPath), false));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();

                    openSaveScreen(savedPath);
                }
            } else if (this.saveAction == actionSave) {

                openSaveScreen(savedPath);
            }

            // Every successful save ends with a media scan so that the file shows up in galleries.
            new MediaScanner(getApplicationContext(), new File(savedPath), null);

        }
    }

    /**
     * A null bitmap means no frame was chosen: the cached frame is cleared and transparent mode is
     * turned on. Otherwise the frame is cached together with a black mask of the same size.
     */
    class PatternListener implements PatternAdapter.OnPatternListener {

        @Override
        public void onPatternSelected(int selectedPos, Bitmap bitmap) {
            if (bitmap == null) {
                setCachedBitmaps(selectedPos, null, null);
                setTransparentMode(true);
            }
            else {
                setCachedBitmaps(selectedPos, bitmap, createBlackBitmap(bitmap));
                setTransparentMode(false);
            }
        }

        @Override
        public void onPatternPosition(int selectedPos) {

        }

        @Override
        public void onOpenShop() {

        }

        @Override
        public void onPatternBitmap(Bitmap bitmap) {

        }
    }

    /**
     * Attaches a touch-up listener to every DecorateView added to stickerContainer. On touch-up,
     * the current sticker matrix is stored as that view's padding matrix.
     */
    class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        class TouchUpListener implements DecorateView.TouchUpListener {
            @Override
            public void onTouchUp(DecorateData data) {
                data.setPaddingMatrix(buildStickerMatrix());
            }
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new HierarchyListener.TouchUpListener());
            // Stickers restored after a recreate get the edit listener here, as new ones do.
            if (child instanceof StickerView) {
                ((StickerView) child).setStickerViewEditModeListener(stickerEditModeListener);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Draws the photo, optionally clipped into the frame, and handles drag, pinch and two-finger
     * rotation of the photo. It also computes the fitted layout that save and meme text placement
     * reuse.
     */
    class EditorView extends View {
        /**
         * Passed to DisplayUtils.getSaveSize, which yields the target length of the longer side of
         * the saved image.
         */
        int maxDimension = 1280;
        RectF srcRect = new RectF();
        RectF dstRect = new RectF();

        // The ‘active pointer’ is the one currently moving our object.
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;

        float sourceWidth;
        float sourceHeight;

        /**
         * Snap tolerance in degrees: a rotation closer than this to 0, ±90 or ±180 snaps to it.
         */
        float snapThreshold = 4.f;

        /**
         * Screen rectangle of the mask, set by resetLayout when a frame is chosen. A drag moves
         * the photo only when it starts inside this rectangle.
         */
        RectF cropRect = new RectF();

        /**
         * viewWidthLimit is the screen width and viewHeightLimit the screen height minus
         * bottomReserve. fitMatrix covers this area.
         */
        float viewWidthLimit;
        float viewHeightLimit;
        float contentWidthLimit;
        float lastX;
        float lastY;

        private ScaleGestureDetector scaleDetector;
        private RotationDetector rotationDetector;

        private RectF transformRect = new RectF();

        Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * Top-left screen position of the fitted frame, or of the fitted source when there is no
         * frame. The save matrices and meme text placement use it.
         */
        float offsetX;
        float offsetY;

        /**
         * Scale that fits the bare source on screen; used only when no frame is chosen.
         */
        private float sourceScale;
        /**
         * Height on screen of the fitted frame or source. addMemeText places the bottom caption
         * from it.
         */
        private float contentHeight;
        /**
         * Vertical space left after the padding, banner, header and footer are subtracted.
         * fitsHeight compares against it.
         */
        private float fitHeight;

        float[] mapPointsBuf = new float[2];

        /**
         * Scale of the frame, or of the source when there is no frame, on screen. The overlay and
         * mask matrices and the save size use it.
         */
        private float fitScale;
        private float fitLeft;
        private float fitTop;

        // Clip the rendering of the source bitmap
        RectF clipRect = new RectF();

        // Set when a drag starts outside the frame area
        boolean ignoreTouch = true;

        /**
         * Paints the mask layer. The background seek bar sets its alpha, so lowering it fades the
         * photo inside the frame.
         */
        Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        /**
         * Gesture angle already applied to imageMatrix during the current rotation. A pointer-up
         * resets it to 0, so each gesture starts fresh.
         */
        float rotateAngle = 0;
        float[] tmpPoints = new float[2];
        PointF centerPoint = new PointF();

        // Rotation guide
        Path rotatedPath = new Path();
        Path rotatedGuide = new Path();
        boolean showGuides = false;
        Paint guidePaint = new Paint();
        Path vPath = new Path();
        Path hPath = new Path();

        /**
         * Last radius applied by setBlurRadius, starting at 0. Repeating the same value skips the
         * blur.
         */
        public int blurRadius = 0;
        /**
         * Counts quarter turns in degrees from applyTransform and is reset by resetLayout.
         */
        private int rotationDegrees = 0;

        /**
         * Recomputes the view limits from the current screen size, then rebuilds the guide paths
         * for the current source size.
         */
        void updateSizes() {
            viewWidthLimit = screenWidth;
            viewHeightLimit = screenHeight - bottomReserve;
            initGuidePaths();
        }

        /**
         * getRotationDegrees returns the negative of the postRotate angle, so degrees −
         * rotateAngle + angle is the reading after this step. If the photo is axis-aligned and the
         * gesture moved less than the threshold, it stays put with guides shown. Otherwise a
         * reading near 0, ±90 or ±180 is snapped. For example, degrees −3, rotateAngle 10, angle
         * 12 gives −1, so angle becomes 13 and postRotate(−3) brings the reading to 0.
         */
        RotationDetector.Listener rotationListener = new RotationDetector.Listener() {
            @Override
            public void onRotate(RotationDetector detector) {
                float angle = detector.getAngle();

                float degrees = getRotationDegrees(imageMatrix);

                if (degrees == 0 || degrees == 90 || degrees == 180 || degrees == -180 || degrees == -90) {
                    float delta = Math.abs(rotateAngle - angle);

                    if (delta < snapThreshold) {
                        showGuides = true;
                        return;
                    }
                }

                // Snap to the current rotation and its multiples of 90deg
                if (Math.abs(degrees - rotateAngle + angle) < snapThreshold) {
                    angle = rotateAngle - degrees;
                    showGuides = true;
                } else if (Math.abs(90.f - (degrees - rotateAngle + angle)) < snapThreshold) {
                    angle = rotateAngle + 90.f - degrees;
                    showGuides = true;
                } else if (Math.abs(180.f - (degrees - rotateAngle + angle)) < snapThreshold) {
                    angle = rotateAngle + 180.f - degrees;
                    showGuides = true;
                } else if (Math.abs(-180.f - (degrees - rotateAngle + angle)) < snapThreshold) {
                    angle = rotateAngle - 180.f - degrees;
                    showGuides = true;
                } else if (Math.abs(-90.f - (degrees - rotateAngle + angle)) < snapThreshold) {
                    angle = rotateAngle - 90.f - degrees;
                    showGuides = true;
                } else {
                    showGuides = false;
                }

                // Rotation is around the photo's current screen centre, so the photo turns in
                // place instead of swinging around the view origin.
                PointF p = getImageCenter();
                imageMatrix.postRotate(rotateAngle - angle, p.x, p.y);
                rotateAngle = angle;
                invalidate();
            }
        };

        /**
         * Both branches clamp the gesture's step factor to 0.1..5 and scale about the mask's
         * screen centre, so zooming stays centred on the frame. The bounds and sticker matrices
         * are updated after each step.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();

                if (!detector.isInProgress()) {
                    float[] points = getMaskCenter();
                    scale = Math.max(0.1f, Math.min(scale, 5.0f));
                    imageMatrix.postScale(scale, scale, points[0], points[1]);
                } else {
                    float[] points = getMaskCenter();
                    scale = Math.max(0.1f, Math.min(scale, 5.0f));
                    imageMatrix.postScale(scale, scale, points[0], points[1]);
                }

                updateBounds();
                invalidate();
                return true;
            }
        }

        /**
         * updateSizes and resetLayout run before sourceWidth and sourceHeight are set, so
         * initGuidePaths is called again at the end with the real size.
         */
        public EditorView(Context context) {
            super(context);
            // SRC_IN keeps the photo only where the mask layer already has alpha, which clips the
            // photo to the frame.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            contentWidthLimit = screenWidth;
            updateSizes();
            resetLayout();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            sourceWidth = sourceBitmap.getWidth();
            sourceHeight = sourceBitmap.getHeight();
            rotationDetector = new RotationDetector(rotationListener);

            transformRect.set(0, 0, sourceWidth, sourceHeight);

            // Dash length is 1/40 of the screen width, or 5 if the width is unknown. For example,
            // 1080 px gives 27 px dashes and a 4.5 px stroke.
            float pathWidth = screenWidth / 40f;
            if (pathWidth <= 0) {
                pathWidth = 5;
            }
            guidePaint.setStrokeWidth(pathWidth / 6f);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{pathWidth, pathWidth}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);

            initGuidePaths();

        }

        /**
         * Stores a copy in the activity's effectParams, so later edits to the panel's object do
         * not change it. showFullFragment sends it back to the panel.
         */
        void setEffectParams(EffectParams params) {
            effectParams = new EffectParams(params);
        }

        /**
         * srcRect receives the photo's current screen bounds and dstRect its unscaled size. The
         * stickers are then realigned with the moved photo.
         */
        private void updateBounds() {
            srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(srcRect);

            dstRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            updateStickerMatrices(buildStickerMatrix());
        }

        /**
         * Renders the current composition off screen and writes it to external storage. It returns
         * the file path, or null when the file could not be written.
         */
        private String saveToFile() {
            // With no frame, the output matches the bare photo's fitted size. For example, a
            // 1000×800 source that fits by width on a 1080 screen gets fit 1.08, or 1080×864. A
            // target of 2048 gives scale 1.896 and a 2048×1638 bitmap.
            int targetSize = DisplayUtils.getSaveSize(context, maxDimension);
            float left;
            float top;
            float scale;
            Bitmap bitmap;
            Canvas canvas;
            if (selectedFrameIndex == -1) {
                float width = sourceBitmap.getWidth();
                float height = sourceBitmap.getHeight();
                float fit;
                if (fitsHeight(sourceBitmap)) {
                    fit = contentWidthLimit / sourceBitmap.getWidth();
                    left = (int) ((screenWidth - viewWidthLimit) / 2.0F);
                } else {
                    fit = fitHeight / sourceBitmap.getHeight();
                    left = screenWidth / 2.0F - sourceBitmap.getWidth() * fit / 2.0F;
                }
                // left and top are where the photo sits on screen. Translating by their negatives
                // and then scaling maps screen coordinates into the output bitmap.
                top = (screenHeight + adHeight) / 2.0F - sourceBitmap.getHeight() * fit / 2.0F;
                int scaledWidth = (int) (width * fit);
                int scaledHeight = (int) (height * fit);
                scale = (float) targetSize / Math.max(scaledHeight, scaledWidth);
                int outWidth = (int) (scaledWidth * scale);
                int outHeight = (int) (scaledHeight * scale);
                // If rounding makes an output side 0, the fitted size is used for that side.
                bitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth, outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-left, -top);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            } else {
                // With a frame, the output covers the frame's screen rectangle starting at offsetX
                // and offsetY, scaled by fitScale.
                left = offsetX;
                top = offsetY;
                float width = frameBitmap.getWidth();
                float height = frameBitmap.getHeight();
                float fit;
                if (fitsHeight(frameBitmap)) {
                    fit = Math.min(viewWidthLimit / width, viewHeightLimit / height);
                } else {
                    fit = fitScale;
                }
                int scaledWidth = (int) (width * fit);
                int scaledHeight = (int) (height * fit);
                scale = (float) targetSize / Math.max(scaledHeight, scaledWidth);
                int outWidth = (int) (scaledWidth * scale);
                int outHeight = (int) (scaledHeight * scale);
                bitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth, outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-left, -top);
                matrix.postScale(scale, scale);
                canvas.setMatrix(matrix);
            }
            // The photo and frame are drawn first. Each sticker and text view is then drawn with
            // its own matrix moved into output space the same way, so their order matches the
            // container's child order.
            drawContent(canvas);
            boolean transparent = false;
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView sticker = (StickerView) child;
                    StickerData stickerData = sticker.getStickerData();
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-left, -top);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);
                    Bitmap stickerBitmap = sticker.stickerBitmap;
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(sticker.stickerBitmap, stickerData.xOffset, stickerData.yOffset, sticker.paint);
                    }
                } else if (child instanceof TextStickerView) {
                    MemeText textData = ((TextStickerView) child).getTextData();
                    // Text with the default matrix keeps the identity plus the output offset and
                    // scale.
                    if (!textData.hasDefaultMatrix()) {
                        matrix.set(textData.getMatrix());
                    }
                    matrix.postTranslate(-left, -top);
                    matrix.postScale(scale, scale);
                    canvas.setMatrix(matrix);
                    TextEditor.drawText(canvas, textData, screenWidth);
                }
            }
            // Any transparency needs a PNG to be kept
            if (editorView.overlayPaint.getAlpha() < 255 || editorView.backPaint.getAlpha() < 255) {
                transparent = true;
            }
            // The file goes into external storage under the app's directory string, named by the
            // current time in milliseconds, as PNG when transparency must be kept and JPEG
            // otherwise.
            String path = new StringBuilder().append(Environment.getExternalStorageDirectory().toString())
                    .append(getString(R.string.directory))
                    .append(String.valueOf(System.currentTimeMillis())).append(transparent ? ".png" : ".jpg").toString();
            new File(path).getParentFile().mkdirs();
            boolean saved = false;
            // PNG is written at quality 100 and JPEG at 90. The stream is closed by
            // try-with-resources, and a write error leaves saved false.
            try (OutputStream stream = new FileOutputStream(path)) {
                if (transparent) {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
                stream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                saved = false;
            }
            // The off-screen bitmap is recycled here; only the path outlives this call, and it is
            // null when the file could not be written.
            bitmap.recycle();
            return saved ? path : null;
        }

        /**
         * Replaces the shared source, reruns the overlay effect on it and updates the stored size.
         * applyTransform(0) then resets the whole layout to the new bitmap.
         */
        public void setSourceBitmap(Bitmap source) {
            sourceBitmap = source;

            overlayEffect.setSourceBitmap(sourceBitmap);
            overlayEffect.runRender();

            sourceHeight = sourceBitmap.getHeight();
            sourceWidth = sourceBitmap.getWidth();

            applyTransform(0);
        }

        /**
         * Returns early without a source. The content is fitted by width when that fits in
         * fitHeight, and by height otherwise. For example, a 1080×1920 screen with a 150 banner,
         * 100 header, 40 padding and footer 0 gives fitHeight 1530. A 1000×2000 source then gets
         * fitScale 0.765, offsetX 157.5 and offsetY 270.
         */
        public void resetLayout() {
            if (sourceBitmap == null) {
                return;
            }

            updateSizes();
            rotationDegrees = 0;
            contentWidthLimit = screenWidth;

            float maskWidth = maskBitmap == null ? sourceBitmap.getWidth() : maskBitmap.getWidth();
            float maskHeight = maskBitmap == null ? sourceBitmap.getHeight() : maskBitmap.getHeight();
            float bw = sourceBitmap.getWidth();
            float bh = sourceBitmap.getHeight();
            // Cover scale that lets the source fill the mask. For example, a 1000×500 source in an
            // 800×800 mask gives 1.6, so 1600×800, and the xOff below of −400 centres it
            // horizontally.
            float maxScale = Math.max(maskWidth / bw, maskHeight / bh);

            float paddingTop = footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerHeight;

            fitHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adHeight
                    - getResources().getDimension(R.dimen.header_height) - paddingTop;
            int toFitWidth;
            int toFitHeight;
            boolean fits;

            if (frameBitmap == null) {
                fits = fitsHeight(sourceBitmap);
                toFitWidth = sourceBitmap.getWidth();
                toFitHeight = sourceBitmap.getHeight();
            } else {
                fits = fitsHeight(frameBitmap);
                toFitWidth = frameBitmap.getWidth();
                toFitHeight = frameBitmap.getHeight();
            }


            if (fits) {
                fitScale = contentWidthLimit / toFitWidth;
                offsetX = (int) ((screenWidth - viewWidthLimit) / 2f);
            } else {
                fitScale = fitHeight / toFitHeight;
                offsetX = (screenWidth / 2f) - (toFitWidth * fitScale / 2f);
            }
            contentHeight = toFitHeight * fitScale;
            offsetY = ((screenHeight + adHeight) / 2f) - (contentHeight / 2f);

            // With no frame, imageMatrix fits the bare source the same way saveToFile does. With a
            // frame, it applies the cover scale, then fitScale, then the frame offset plus the
            // centring offsets.
            if (selectedFrameIndex == -1) {
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }

                imageMatrix.reset();

                // check if the bitmap should fit either to the width or height
                if (fitsHeight(sourceBitmap)) {
                    // fit -> width
                    sourceScale = contentWidthLimit / sourceBitmap.getWidth();
                    fitLeft = (int) ((screenWidth - viewWidthLimit) / 2f);
                } else {
                    // fit -> height
                    sourceScale = fitHeight / sourceBitmap.getHeight();
                    fitLeft = (screenWidth / 2f) - (sourceBitmap.getWidth() * sourceScale / 2f);
                }

                fitTop = ((screenHeight + adHeight) / 2f) - (sourceBitmap.getHeight() * sourceScale / 2f);

                imageMatrix.postScale(sourceScale, sourceScale);
                imageMatrix.postTranslate(fitLeft, fitTop);
            } else {
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();

                imageMatrix.postScale(maxScale, maxScale);
            }

            float xOff = -((bw * maxScale) - maskWidth) / 2f;
            float yOff = -((maxScale * bh) - maskHeight) / 2f;
            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            overlayMatrix.postScale(fitScale, fitScale);
            overlayMatrix.postTranslate(offsetX, offsetY);

            maskMatrix = new Matrix();
            maskMatrix.reset();
            maskMatrix.postScale(fitScale, fitScale);
            if (selectedFrameIndex != -1) {
                imageMatrix.postScale(fitScale, fitScale);
            }
            maskMatrix.postTranslate(offsetX, offsetY);

            if (selectedFrameIndex != -1) {
                imageMatrix.postTranslate(offsetX + xOff * fitScale, offsetY + yOff * fitScale);
                // cropRect becomes the mask's screen rectangle, which onTouchEvent uses to decide
                // whether a drag starts on the photo.
                cropRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                maskMatrix.mapRect(cropRect);
            }

            updateStickerMatrices(buildStickerMatrix());
        }

        /**
         * atan2 of MSKEW_X and MSCALE_X, rounded to whole degrees. Its sign is the opposite of
         * postRotate's: postRotate(30) reads back as −30.
         */
        float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);

            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        /**
         * Negative radii become 0. Blurring always starts from sourceBitmap and overwrites
         * effectBitmap, so it replaces any earlier effect output.
         */
        public void setBlurRadius(int radius) {
            radius = (radius < 0) ? 0 : radius;
            // blurRadius holds the last radius applied, so repeating the same value skips the
            // blur work.
            if (blurRadius != radius) {
                BlurConfig config = new BlurConfig();
                config.width = sourceBitmap.getWidth();
                config.height = sourceBitmap.getHeight();
                config.radius = radius;

                effectBitmap = Blur.apply(context, sourceBitmap, config);
                blurRadius = radius;
                postInvalidate();
            }
        }

        /**
         * The image centre is read before the change, so rotations and flips pivot around the
         * photo's current centre. Code 1 fits the photo to the mask and needs maskBitmap. After
         * any code, the stickers are realigned and the view is redrawn.
         */
        public void applyTransform(int id) {
            PointF p = getImageCenter();
            if (id == 0) {
                resetLayout();
            } else if (id == 1) {
                fitMatrix(imageMatrix, maskBitmap.getWidth(), maskBitmap.getHeight());
            } else if (id == 3) {
                rotationDegrees -= 90;
                imageMatrix.postRotate(-90, p.x, p.y);
            } else if (id == 2) {
                rotationDegrees += 90;
                imageMatrix.postRotate(90, p.x, p.y);
            } else if (id == 4) {
                imageMatrix.postScale(-1, 1, p.x, p.y);
            } else if (id == 5) {
                imageMatrix.postScale(1, -1, p.x, p.y);
            }

            updateStickerMatrices(buildStickerMatrix());
            postInvalidate();
        }

        /**
         * Resets m to a cover fit of the given size over the view limits, centred relative to
         * offsetX and offsetY. The larger of the two ratios is used, so the image fills both
         * directions.
         */
        void fitMatrix(Matrix m, float imageWidth, float imageHeight) {
            m.reset();

            float scale = Math.max(viewWidthLimit / imageWidth,
                    viewHeightLimit / imageHeight);
            float xPos = offsetX + (viewWidthLimit - (imageWidth * scale)) / 2f;
            float yPos = offsetY + (viewHeightLimit - (imageHeight * scale)) / 2f;
            m.postScale(scale, scale);
            m.postTranslate(xPos, yPos);
        }

        /**
         * A vertical and a horizontal line through the source centre, each running one fifth of
         * the size past both edges. For example, a 1000 px wide source gives a horizontal line
         * from −200 to 1200.
         */
        private void initGuidePaths() {
            vPath.reset();
            hPath.reset();

            vPath.moveTo(sourceWidth / 2, -sourceHeight / 5.f);
            vPath.lineTo(sourceWidth / 2, 6 * sourceHeight / 5.f);

            hPath.moveTo(-sourceWidth / 5.f, sourceHeight / 2.f);
            hPath.lineTo(6 * sourceWidth / 5.f, sourceHeight / 2.f);
        }

        /**
         * right and bottom are clamped to the source size, and nothing happens when the width or
         * height comes out 0 or less. Bitmap.createBitmap can return the original object when the
         * crop covers all of an immutable bitmap, so the old source is recycled only when a new
         * bitmap came back. The overlay effect and layout are then rebuilt.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap oldSource = sourceBitmap;

            if (right > sourceWidth) {
                right = (int) sourceWidth;
            }

            if (bottom > sourceHeight) {
                bottom = (int) sourceHeight;
            }

            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    sourceBitmap = Bitmap.createBitmap(oldSource, left, top, width, height);

                    overlayEffect.setSourceBitmap(sourceBitmap);
                    overlayEffect.runRender();
                    if (oldSource != sourceBitmap) {
                        oldSource.recycle();
                    }

                    sourceHeight = sourceBitmap.getHeight();
                    sourceWidth = sourceBitmap.getWidth();
                    transformRect.set(0, 0, sourceWidth, sourceHeight);

                    updateSizes();
                    initGuidePaths();

                    applyTransform(0);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Both detectors see every event first. Returning false on ACTION_DOWN when there is
            // no frame means the view does not receive the rest of that gesture.
            scaleDetector.onTouchEvent(ev);
            rotationDetector.onTouchEvent(ev);

            final int action = ev.getAction();

            // Ignore touch if no frame is selected
            if (selectedFrameIndex == -1) {
                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = ev.getX();
                    final float y = ev.getY();

                    // Remember where we started (for dragging)
                    lastX = x;
                    lastY = y;
                    // Save the ID of this pointer (for dragging)
                    activePointerId = ev.getPointerId(0);

                    // check whether the touch is inside the crop rect
                    if (x >= cropRect.left && x <= cropRect.right && y >= cropRect.top && y <= cropRect.bottom) {
                        ignoreTouch = false;
                    } else {
                        ignoreTouch = true;
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (ignoreTouch) {
                        return false;
                    }

                    // Find the index of the active pointer and fetch it's position
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // The photo moves by the change since the previous event, and the bounds and
                    // stickers are updated after each move.
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    updateBounds();

                    // Remember this touch position for the next move event
                    lastX = x;
                    lastY = y;

                    invalidate();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    showGuides = false;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    showGuides = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // A finger lifting ends the rotation step, so the next two-finger gesture
                    // measures its angle from 0 again.
                    rotateAngle = 0;
                    showGuides = false;
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);

                    // For drag
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                        activePointerId = ev.getPointerId(newPointerIndex);
                    }

                    break;
                }
            }

            // Every handled event realigns the stickers with the photo and schedules a redraw.
            updateStickerMatrices(buildStickerMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Returns the mask's centre in screen coordinates in a shared buffer that the next call
         * overwrites. Requires maskBitmap and maskMatrix to be set.
         */
        float[] getMaskCenter() {
            mapPointsBuf[0] = maskBitmap.getWidth() / 2.0f;
            mapPointsBuf[1] = maskBitmap.getHeight() / 2.0f;

            maskMatrix.mapPoints(mapPointsBuf);

            return mapPointsBuf;
        }

        /**
         * Maps the source centre through imageMatrix. The returned PointF is shared and changes on
         * the next call.
         */
        PointF getImageCenter() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (tmpPoints == null) {
                tmpPoints = new float[2];
            }

            tmpPoints[0] = sourceWidth / 2.f;
            tmpPoints[1] = sourceHeight / 2.f;

            imageMatrix.mapPoints(tmpPoints);
            centerPoint.set(tmpPoints[0], tmpPoints[1]);
            return centerPoint;
        }

        /**
         * True when scaling the bitmap to the full content width still fits in fitHeight. For
         * example, 1000×1000 with width 1080 and fitHeight 1530 needs 1080, so it fits by width.
         */
        public boolean fitsHeight(Bitmap b) {
            float scale = contentWidthLimit / b.getWidth();

            return fitHeight >= b.getHeight() * scale;
        }

        /**
         * With a frame, the mask is drawn into an offscreen layer, the photo or its effect result
         * is drawn with SRC_IN, and restoring the layer composites the clipped photo. The frame
         * overlay is drawn last. Without a frame, only the photo is drawn with overlayPaint.
         * Guides appear while rotation snapping is active.
         */
        private void drawContent(Canvas canvas) {
            if (selectedFrameIndex != -1) {
                clipRect.set(0, 0, screenWidth, screenHeight);

                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    int saved = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(maskBitmap, maskMatrix, backPaint);

                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        if (effectBitmap != null && !effectBitmap.isRecycled()) {
                            if (sourceMode == 0 || sourceMode == 2) {
                                canvas.drawBitmap(effectBitmap, imageMatrix, maskPaint);
                            } else {
                                canvas.drawBitmap(sourceBitmap, imageMatrix, maskPaint);
                            }
                        } else {
                            canvas.drawBitmap(sourceBitmap, imageMatrix, maskPaint);
                        }
                    }

                    canvas.restoreToCount(saved);
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, overlayMatrix, overlayPaint);
                }
            } else {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        if (sourceMode == 0 || sourceMode == 2) {
                            canvas.drawBitmap(effectBitmap, imageMatrix, overlayPaint);
                        } else {
                            canvas.drawBitmap(sourceBitmap, imageMatrix, overlayPaint);
                        }
                    } else {
                        canvas.drawBitmap(sourceBitmap, imageMatrix, overlayPaint);
                    }
                }
            }

            // draw guide bars
            if (showGuides) {
                vPath.transform(imageMatrix, rotatedPath);
                hPath.transform(imageMatrix, rotatedGuide);

                canvas.drawPath(rotatedPath, guidePaint);
                canvas.drawPath(rotatedGuide, guidePaint);
            }
        }
    }

    /**
     * Connects in the constructor, scans once the connection is up and disconnects when the scan
     * completes, so each instance handles exactly one file. mimeType is left null, so the scanner
     * infers the type from the .png or .jpg extension.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private String mimeType;
        private String path;
        private MediaScannerConnection connection;

        public MediaScanner(Context context, File f, String type) {
            path = f.getAbsolutePath();

            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }
}
