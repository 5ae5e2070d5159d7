/*
 * Holds a panel that draws an overlay ("light") and a texture onto a source bitmap and hands the
 * result to a listener. A caller supplies the image through setSourceBitmap and a receiver through
 * setCallback. onActivityCreated then restores EffectParams, builds the two horizontal item lists
 * and shows the first control page. Picking items writes overlayIndex and textureIndex into
 * effectParams, and runRender starts ApplyEffectTask. The task resets filteredBitmap from
 * sourceBitmap, draws the overlay and then the texture onto it, and passes it to the
 * OnBitmapReadyListener. tempParams keeps a snapshot taken when a page opens, so cancel or back
 * can restore it while OK keeps the edits.
 */
package com.fennolor.art.studio.effect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;
import cas.winter.photo.editor.R;
import com.fennolor.art.studio.adapter.EffectListAdapter;
import com.fennolor.art.studio.task.BaseAsyncTask;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.common.EffectParams;
import com.fennolor.art.studio.common.EffectUtils;

public class EffectFragment extends Fragment {
    /**
     * Static paints rebuilt by initPaints on every onActivityCreated, so all instances share the
     * most recently built pair.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;
    /**
     * When true, onCreate clears the EffectUtils cache for the hosting activity.
     */
    static boolean clearCacheOnCreate;
    /**
     * Snapshot of effectParams taken when the light or texture page opens or changes are accepted;
     * revertParams copies it back.
     */
    EffectParams tempParams = new EffectParams();
    OnBitmapReadyListener resultListener;
    /**
     * Live parameters that drive rendering; created in attachActivity and possibly replaced from
     * saved state or arguments in onActivityCreated.
     */
    public EffectParams effectParams;
    /**
     * Source width, set with imageHeight by setSourceBitmap; together they decide whether overlay
     * images are rotated to match orientation.
     */
    int imageWidth;
    int initialPage = 0;
    public ProgressDialog progressDialog;
    /**
     * Last render task started; runRender starts a new one only when this one is absent or no
     * longer running.
     */
    ApplyEffectTask renderTask;
    EffectUtils.EffectReadyCallback readyCallback;
    TextView labelView;
    ViewFlipper controlFlipper;
    private Bitmap sourceBitmap;
    int imageHeight;
    /**
     * Reused mutable output buffer; setSourceBitmap nulls it so the next render allocates one
     * matching the new source size.
     */
    Bitmap filteredBitmap;
    Bitmap scaledBitmap;
    private ViewSwitcher viewSwitcher;
    EffectListAdapter textureAdapter;
    EffectListAdapter overlayAdapter;
    EffectPanel.EffectPanelListener panelListener;
    EffectUtils.EffectCallback effectCallback;
    EffectUtils.EffectLoadCallback loadCallback;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    /**
     * Lets rendering and result delivery go ahead even while the fragment is not added.
     */
    private boolean hasOverlay;
    private boolean usePresetBitmap;
    private int presetResId;
    private boolean toolbarVisible;
    /**
     * True until onActivityCreated finishes, so the initial showPage call does not reach
     * panelListener.
     */
    private boolean settingUp = true;
    Button[] panelButtons;
    boolean rendering;
    /**
     * True stretches the overlay separately on each axis to the frame; false scales it uniformly
     * by the larger factor and lets the excess be clipped.
     */
    private boolean fitToFrame;
    private Button styleButton;
    private RelativeLayout styleLayout;
    /**
     * Shared by every drawOverlay call, so the alpha set from the seek bar persists across renders
     * until changed again.
     */
    private Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Makes the first opening of the light page preselect overlay 1.
     */
    private boolean firstLightOpen = true;
    Context context;
    Activity activity;
    private int animDuration = 1000;

    /**
     * Restores the snapshot only when it differs, so cancelling with no edits does not trigger a
     * render; the lists are re-selected so the UI matches the restored indices.
     */
    private void revertParams() {
        if (effectParams.differsFrom(tempParams)) {
            effectParams.copyFrom(tempParams);
            textureAdapter.setSelectedIndex(effectParams.textureIndex);
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);

            runRender();
        }
    }

    /**
     * Must run after the view exists and effectParams is set, since it looks up views through
     * getView and selects the current indices. Change listeners decide whether to render, while
     * select listeners only store the index.
     */
    private void setupRecyclers() {
        textureAdapter = new EffectListAdapter(
                EffectUtils.textureThumbs, new TextureChangeListener(), R.color.white_fa,
                R.color.red_main, animDuration, EffectUtils.getItemSize(activity));
        textureAdapter.setOnItemSelectListener(new TextureSelectListener());

        overlayAdapter = new EffectListAdapter(
                EffectUtils.overlayThumbs, new OverlayChangeListener(), R.color.white_fa,
                R.color.red_main, animDuration, EffectUtils.getItemSize(activity));
        overlayAdapter.setOnItemSelectListener(new OverlaySelectListener());

        RecyclerView textureList = getView()
                .findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(
                context);
        textureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureList.setLayoutManager(textureLayoutManager);
        textureList.setAdapter(textureAdapter);
        textureList.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayList = getView()
                .findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(
                context);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayList.setLayoutManager(overlayLayoutManager);
        overlayList.setAdapter(overlayAdapter);
        overlayList.setItemAnimator(new DefaultItemAnimator());

        // Reflects restored or argument-supplied parameters in the lists before the user
        // interacts.
        textureAdapter.setSelectedIndex(effectParams.textureIndex);
        overlayAdapter.setSelectedIndex(effectParams.overlayIndex);
    }

    /**
     * Builds both static paints from fresh ColorMatrix instances; each call replaces the previous
     * paints.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Row-major 4x5 matrix: each of the R, G, B rows mixes the original R, G and B, and the
        // fourth row leaves alpha unchanged.
        cm.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0,
                0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0, 0, 0,0, 0, 1});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cm));

        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        // Saturation 0 makes each output channel the same weighted luminance, giving gray.
        grayscaleMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the shared progress dialog so it is not left showing over a paused window.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Returns null for the no_pattern_frame resource, which means no overlay is drawn. Otherwise
     * it decodes the resource, forces ARGB_8888 and turns it 90 degrees when its orientation
     * disagrees with the source image.
     */
    Bitmap loadFilterBitmap(int imageResId) {
        if (imageResId == R.drawable.no_pattern_frame)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // At or below this memory threshold, each dimension is decoded at half size (inSampleSize
        // 2), cutting pixel count to a quarter.
        if (EffectUtils.getMaxMemory() > 10240000)
            options.inSampleSize = 1;
        else
            options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                imageResId, options);

        // copy may return a different bitmap; the decoded one is recycled only when it was
        // replaced, so the returned bitmap is never recycled here.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
                    false);
            if (processedBitmap != bitmap)
                bitmap.recycle();
            bitmap = processedBitmap;
        }

        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        // Rotates only on a strict orientation mismatch. Example: a 1000x600 source with an
        // 800x1600 pattern gets a 1600x800 pattern. A square source or pattern never triggers
        // rotation.
        if (((imageHeight > imageWidth) && (newHeight < newWidth))
                || ((imageHeight < imageWidth) && (newHeight > newWidth))) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap)
                bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        return bitmap;
    }

    /**
     * Returns null when the fragment is not added, for index 0, or for any index outside
     * overlayImages, so index 0 acts as "no overlay". Decoding and rotation follow
     * loadFilterBitmap.
     */
    Bitmap loadOverlayBitmap(int index) {
        if (!isAdded())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectUtils.getMaxMemory() > 10240000)
            options.inSampleSize = 1;
        else
            options.inSampleSize = 2;
        if (index > 0 && index < EffectUtils.overlayImages.length) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity
                    .getResources(), EffectUtils.overlayImages[index],
                    options);

            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,
                        false);
                if (processedBitmap != bitmap)
                    bitmap.recycle();
                bitmap = processedBitmap;
            }

            int newWidth = bitmap.getWidth();
            int newHeight = bitmap.getHeight();
            if (((imageHeight > imageWidth) && (newHeight < newWidth))
                    || ((imageHeight < imageWidth) && (newHeight > newWidth))) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotatedBitmap != bitmap)
                    bitmap.recycle();
                bitmap = rotatedBitmap;
            }

            return bitmap;
        } else
            return null;
    }

    public void onEffectSelected(int buttonId) {
        // Opening the light or texture page snapshots the current params, so cancel can restore
        // them later.
        if (buttonId == R.id.button_light || buttonId == R.id.button_texture)
            tempParams.copyFrom(effectParams);

        // The first light-page visit sets overlay 1 and renders before tempParams is used again,
        // so cancelling that visit reverts to the pre-open snapshot.
        if (buttonId == R.id.button_light) {
            styleLayout.setVisibility(View.VISIBLE);
            showPage(2);
            if (firstLightOpen) {
                effectParams.overlayIndex = 1;
                refreshAll();
            }
            firstLightOpen = false;
        } else if (buttonId == R.id.button_texture) {
            styleLayout.setVisibility(View.GONE);
            showPage(3);
        } else if (buttonId == R.id.button_filter_reset) {
            resetFilter();
        } else if (buttonId == R.id.button_lib_cancel) {
            revertParams();
            viewSwitcher.setDisplayedChild(1);
        } else if (buttonId == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (buttonId == R.id.btn_filter_change_style) {
            // The button text names the mode now in effect: "Fit" for per-axis stretching and
            // "Scale" for uniform scaling. refreshAll redraws with the new mode.
            if (fitToFrame) {
                fitToFrame = false;
                styleButton.setText("Scale");
            } else {
                fitToFrame = true;
                styleButton.setText("Fit");
            }

            refreshAll();
        }
    }

    /**
     * Outside fast mode, positions past the adapter's freeLimit notify effectCallback instead of
     * rendering. Other positions sync both indices from the lists and render.
     */
    class TextureChangeListener implements
            EffectListAdapter.OnItemChangeListener {
        @Override
        public void onItemChanged(int position) {
            if (!EffectUtils.fastMode && position > textureAdapter.freeLimit)
                notifyEffectChanged();
            else
                syncParamsFromViews();
        }
    }

    /**
     * Stores the selection only; rendering is left to the change listener.
     */
    class TextureSelectListener implements
            EffectListAdapter.OnItemSelectListener {
        @Override
        public void onItemSelected(int position) {
            effectParams.textureIndex = position;
        }
    }

    class OverlayChangeListener implements
            EffectListAdapter.OnItemChangeListener {
        @Override
        public void onItemChanged(int position) {
            if (!EffectUtils.fastMode && position > overlayAdapter.freeLimit)
                notifyEffectChanged();
            else
                syncParamsFromViews();
        }
    }

    class OverlaySelectListener implements
            EffectListAdapter.OnItemSelectListener {
        @Override
        public void onItemSelected(int position) {
            effectParams.overlayIndex = position;
        }
    }

    /**
     * Reads both adapters so the texture and overlay indices are updated together before a single
     * render.
     */
    void syncParamsFromViews() {
        effectParams.textureIndex = textureAdapter.getSelectedIndex();
        effectParams.overlayIndex = overlayAdapter.getSelectedIndex();
        runRender();
    }

    // Shows the given control page
    void showPage(int page) {
        // settingUp stays true until setup finishes, so the showPage call made during setup does
        // not notify the panel listener.
        if (!settingUp && panelListener != null)
            panelListener.onPageChanged(page);

        viewSwitcher.setDisplayedChild(0);
        int curPage = controlFlipper.getDisplayedChild();

        // Each branch updates the label first and returns early when that child is already shown,
        // so no animation plays.
        if (page == 0) {
            updateLabel(0);
            if (curPage == 0)
                return;
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);

        }
        if (page == 1) {
            updateLabel(1);
            if (curPage == 1)
                return;
            if (curPage == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }

            controlFlipper.setDisplayedChild(1);
        }
        if (page == 2) {
            updateLabel(0);
            if (curPage == 2)
                return;
            if (curPage == 3 || curPage == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }

            controlFlipper.setDisplayedChild(2);
        }
        if (page == 3) {
            updateLabel(1);
            if (curPage == 3)
                return;
            if (curPage == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }

            controlFlipper.setDisplayedChild(3);
        }

        // Pages 4 through 12 all share flipper child 4 and differ only in the label requested.
        if (page == 4 || page == 6 || page == 7 || page == 5 || page == 8
                || page == 9 || page == 10 || page == 11 || page == 12) {
            updateLabel(page);
            if (curPage != 4) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
                controlFlipper.setDisplayedChild(4);
            }
        }

    }

    /**
     * Closes the open effect panel.
     *
     * @return whether a panel was open and got closed.
     */
    public boolean onBackPressed() {
        return closePanel();
    }

    /**
     * Only drawOverlay uses filterPaint, so this changes overlay opacity, not the texture; the new
     * value is then rendered.
     */
    public void setFilterAlpha(int progress) {
        filterPaint.setAlpha(progress);

        refreshAll();

    }

    /**
     * Run filter effect rendering tasks.
     */
    public void runRender() {
        // A request made while a render is running is dropped rather than queued, so a change made
        // mid-render is drawn only by a later render call.
        if (renderTask == null
                || renderTask.getStatus() != BaseAsyncTask.Status.RUNNING) {
            renderTask = new ApplyEffectTask();

            try {
                renderTask.execute();
            } catch (Exception e) {
            }
        }
    }

    public void setHasOverlay(boolean hasOverlay) {
        this.hasOverlay = hasOverlay;
    }

    /**
     * Same effect as the cancel button: revert to the snapshot and leave the control child.
     */
    public void cancelChanges() {
        revertParams();
        viewSwitcher.setDisplayedChild(1);
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
    }

    /**
     * Promotes the current parameters to the snapshot so a later cancel or back does not undo
     * them.
     */
    public void acceptChanges() {
        tempParams.copyFrom(effectParams);
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * AsyncTask for rendering filter effect.
     */
    class ApplyEffectTask extends BaseAsyncTask<Void, Void, Void> {
        Canvas resultCanvas;

        ApplyEffectTask() {
        }

        /**
         * Marks rendering in progress and shows one dialog that is created lazily and reused
         * across tasks.
         */
        protected void onPreExecute() {

            rendering = true;
            try {

                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no overlay flag and isAdded() false, nothing is rendered and onPostExecute will not
            // call the result listener.
            if (!(isAdded() || hasOverlay)) {
                rendering = false;
                return null;
            }

            // The first render, or the first after setSourceBitmap, allocates a mutable ARGB_8888
            // copy; later renders overwrite the existing buffer.
            if (filteredBitmap == null)
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888,
                        true);
            else {
                resultCanvas = new Canvas(filteredBitmap);
                resultCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());
            }

            resultCanvas = new Canvas(filteredBitmap);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, new Paint());

            if (isAdded() || hasOverlay)
                applyEffect(filteredBitmap);
            else {
                cancel(true);
                rendering = false;
            }
            return null;
        }

        /**
         * Draws the overlay before the texture, so the texture blends on top of the overlaid
         * image. Pattern bitmaps loaded here are not recycled after drawing.
         */
        void applyEffect(Bitmap currentBitmap) {
            Bitmap pattern = null;
            // A preset set through setPresetResId takes priority over the overlay chosen in the
            // list.
            if (usePresetBitmap)
                pattern = loadFilterBitmap(presetResId);
            else
                pattern = loadOverlayBitmap(effectParams.overlayIndex);
            if (pattern != null && !pattern.isRecycled()) {
                // On HONEYCOMB and later the overlay is always drawn, with the blend mode chosen
                // from overlayIndex.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    drawOverlay(pattern, currentBitmap,
                            blendModeFor(effectParams.overlayIndex), fitToFrame);
                else {
                    if (blendModeFor(overlayAdapter.getSelectedIndex()) != 0)
                        drawOverlay(pattern, currentBitmap,
                                blendModeFor(effectParams.overlayIndex), fitToFrame);
                }
            }
            drawTexture(currentBitmap, effectParams.textureIndex, false);
            new Canvas(currentBitmap).drawBitmap(currentBitmap, 0, 0, new Paint());

        }

        /**
         * Delivers the same filteredBitmap instance every time, so a receiver holding it will see
         * its pixels rewritten by the next render.
         */
        protected void onPostExecute(Void result) {
            rendering = false;
            try {

                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (isAdded() || hasOverlay) {
                resultListener.onBitmapReady(filteredBitmap);
            }
        }
    }

    /**
     * Overlay 2 maps to 2, which makes drawOverlay draw with no xfermode; every other index maps
     * to 1, which blends with SCREEN. It never returns 0, the value drawOverlay maps to OVERLAY.
     */
    static int blendModeFor(int index) {
        if (index == 2)
            return 2;
        return 1;
    }

    /**
     * Resets parameters, re-selects the lists and renders.
     */
    void resetFilter() {
        effectParams.reset();

        refreshAll();
    }

    /**
     * Like resetFilter but without rendering, so the displayed bitmap keeps the old effect until
     * the next render.
     */
    void resetAndRefresh() {
        effectParams.reset();

        refreshAdapters();
        onRefreshHook();
    }

    /**
     * Order: subclass hook, list selection, then a render reading effectParams.
     */
    void refreshAll() {

        onRefreshHook();
        refreshAdapters();
        runRender();

    }

    /**
     * Null checks allow calls before setupRecyclers has built the adapters, for example
     * applyParams ahead of onActivityCreated.
     */
    void refreshAdapters() {
        if (textureAdapter != null)
            textureAdapter.setSelectedIndex(effectParams.textureIndex);
        if (overlayAdapter != null)
            overlayAdapter.setSelectedIndex(effectParams.overlayIndex);

    }

    void notifyEffectChanged() {
        if (effectCallback != null) {
            effectCallback.onEffectChanged();
        }
    }

    /**
     * Acts only while the control child (0) is showing; it reverts unaccepted edits and returns
     * true. It returns false otherwise so the caller can handle back itself.
     */
    public boolean closePanel() {
        if (viewSwitcher.getDisplayedChild() != 0)
            return false;
        revertParams();
        viewSwitcher.setDisplayedChild(1);
        return true;
    }

    /**
     * Looks up the light and texture buttons once; index 0 takes the light label, index 1 the
     * texture label, and negative values leave the label unchanged.
     */
    private void updateLabel(int page) {
        if (panelButtons == null) {
            panelButtons = new Button[2];
            panelButtons[0] = getView()
                    .findViewById(R.id.button_light);
            panelButtons[1] = getView()
                    .findViewById(R.id.button_texture);
        }
        if (page >= 0)
            labelView.setText(panelButtons[page].getText());
    }

    /**
     * Set listener for the given effect panel.
     *
     * @param listener
     *            The EffectPanel.EffectPanelListener for this effect panel.
     */
    public void setPanelListener(EffectPanel.EffectPanelListener listener) {
        panelListener = listener;
    }

    /**
     * Empty here; refreshAll and resetAndRefresh call it before refreshing the lists.
     */
    void onRefreshHook() {
    }

    public interface OnBitmapReadyListener {
        void onBitmapReady(Bitmap b);
    }

    /**
     * Set an callback to be called when the rendering task is completed.
     *
     * @param callback
     *            The OnBitmapReadyListener to be called.
     */
    public void setCallback(OnBitmapReadyListener callback) {
        resultListener = callback;
    }

    /**
     * Set Activity attach context.
     *
     * @param activity
     *            The parent Activity attached with effect panel.
     */
    public void attachActivity(Activity activity) {
        // Sets both context fields and starts from default parameters; onActivityCreated may
        // replace them from saved state or arguments.
        this.activity = activity;
        this.context = activity;
        effectParams = new EffectParams();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (clearCacheOnCreate)
            EffectUtils.clearCache(getActivity());
        // Forces onPreExecute to build a dialog for this instance's context rather than reuse an
        // older one.
        progressDialog = null;
    }

    public void setPanelCallback(EffectPanel.EffectPanelCallback callback) {
    }

    /**
     * Writes a static flag, so it affects the free-limit check in every instance.
     */
    public void setFastMode(boolean enable) {
        EffectUtils.fastMode = enable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        View filterView = inflater.inflate(
                R.layout.horizontal_fragment_filter, container, false);

        LinearLayout layout = filterView.findViewById(R.id.ll_fragment_effect_navigation);
        // toolbarVisible is read only here, so setToolbarVisible must be called before the view is
        // created.
        if (toolbarVisible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }

        styleButton = filterView.findViewById(R.id.btn_filter_change_style);
        styleLayout = filterView.findViewById(R.id.rlt_filter_change_style);

        SeekBar seekBarTransAlpha = filterView.findViewById(R.id.skb_filter_transparent);
        DisplayUtils.tintSeekBar(activity, seekBarTransAlpha);
        seekBarTransAlpha
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Applies alpha only when the drag ends, so one render runs per gesture
                    // instead of one per progress step.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        setFilterAlpha(seekBar.getProgress());
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });

        if (fitToFrame) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        return filterView;
    }

    /**
     * Maps page 2 to the light button and page 3 to the texture button, and returns "Effect" for
     * negative indices. It needs panelButtons, which updateLabel builds during onActivityCreated.
     */
    public String getButtonLabel(int index) {
        if (index >= 0) {
            if (index == 3)
                index = 1;
            else if (index == 2)
                index = 0;
            return panelButtons[index].getText().toString();
        } else
            return "Effect";
    }

    /**
     * When enabled, applyEffect decodes resId through loadFilterBitmap instead of using the
     * overlay list selection.
     */
    public void setPresetResId(boolean usePresetBitmap, int resId) {
        this.usePresetBitmap = usePresetBitmap;
        presetResId = resId;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Priority: saved state, then arguments. If neither holds a value, the params from
        // attachActivity stay; a new default is used only when the result is null.
        if (savedInstanceState != null)
            effectParams = savedInstanceState
                    .getParcelable(getString(R.string.effect_parameter_bundle_name));
        else if (getArguments() != null)
            effectParams = getArguments().getParcelable(
                    getString(R.string.effect_parameter_bundle_name));
        if (effectParams == null)
            effectParams = new EffectParams();

        context = getActivity();
        activity = getActivity();
        // Paints and lists are built before the views used by showPage are looked up.
        initPaints();
        setupRecyclers();

        viewSwitcher = getView()
                .findViewById(R.id.viewswitcher);
        controlFlipper = getView()
                .findViewById(R.id.control_container);
        slideInLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_right);
        labelView = getView()
                .findViewById(R.id.lib_current_adjustmen_label);
        // showPage switches viewSwitcher to child 0, and the next line switches it to child 1, so
        // the fragment opens on child 1 with the flipper already on initialPage.
        showPage(initialPage);
        viewSwitcher.setDisplayedChild(1);
        updateLabel(initialPage);
        // Load and ready callbacks run while settingUp is still true; only afterwards do page
        // changes reach panelListener.
        if (loadCallback != null)
            loadCallback.onLoaded();
        if (readyCallback != null)
            readyCallback.onReady();
        settingUp = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves under the same key onActivityCreated reads, so the selections survive recreation.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Source must be non-null. Nulling filteredBitmap makes the next render allocate a buffer of
     * the new size.
     */
    public void setSourceBitmap(Bitmap source) {
        sourceBitmap = source;

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        filteredBitmap = null;
    }

    /**
     * Example with dest 1000x600 and src 500x500: scaleW is 2 and scaleH is 1.2. Fit stretches to
     * exactly 1000x600, while Scale uses 2 on both axes, draws 1000x1000 from the top-left and
     * clips the bottom 400 rows.
     */
    @SuppressLint("NewApi")
    public void drawOverlay(Bitmap src, Bitmap dest, int blendMode,
                            boolean fitFrame) {
        filterPaint.setFilterBitmap(true);

        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        // blendMode 0 selects OVERLAY, mode 2 clears the xfermode, and any other value blends
        // with SCREEN.
        if (blendMode == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);

        // Mode 2 draws the overlay without blending
        if (blendMode == 2) {
            filterPaint.setXfermode(null);
        } else {
            filterPaint.setXfermode(xfermode);
        }

        // The matrix applies only scaling, so the overlay is always anchored at the destination's
        // top-left corner.
        Matrix tMatrix = new Matrix();
        float scaleW = (float) dest.getWidth() / src.getWidth();
        float scaleH = (float) dest.getHeight() / src.getHeight();
        tMatrix.reset();
        Canvas cacheCanvas = new Canvas(dest);
        if (!fitFrame) {
            float maxScale = Math.max(scaleW, scaleH);

            tMatrix.postScale(maxScale, maxScale);
        } else
            tMatrix.postScale(scaleW, scaleH);
        cacheCanvas.drawBitmap(src, tMatrix, filterPaint);
    }

    /**
     * Resets the source and output buffer, then frees scaledBitmap once and clears the reference
     * so it is not recycled twice.
     */
    public void replaceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (scaledBitmap != null && !scaledBitmap.isRecycled())
            scaledBitmap.recycle();
        scaledBitmap = null;
    }

    /**
     * Texture index 0 means no texture. Otherwise the blend mode comes from textureBlendModes:
     * multiply, overlay (multiply before HONEYCOMB) or the default SCREEN. The texture is
     * stretched per axis to cover the whole target and then recycled.
     */
    @SuppressLint("NewApi")
    public void drawTexture(Bitmap currentFilterBitmap, int texIndex,
                            boolean isPreview) {
        if (texIndex != 0 && (isAdded() || hasOverlay)) {
            Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

            if (EffectUtils.textureBlendModes[texIndex] == EffectUtils.multiplyMode) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else if (EffectUtils.textureBlendModes[texIndex] == EffectUtils.overlayMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mode = PorterDuff.Mode.OVERLAY;
                else
                    mode = PorterDuff.Mode.MULTIPLY;
            }

            texturePaint.setXfermode(new PorterDuffXfermode(mode));

            Matrix tMatrix = new Matrix();
            Bitmap tBitmap = null;
            // Preview draws use the small thumbnail; full renders decode the full texture, halving
            // it on low memory as the loaders do.
            if (isPreview)
                tBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        EffectUtils.textureThumbs[texIndex]);
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (EffectUtils.getMaxMemory() > 10240000)
                    options.inSampleSize = 1;
                else
                    options.inSampleSize = 2;
                tBitmap = BitmapFactory.decodeResource(activity.getResources(),
                        EffectUtils.textureImages[texIndex], options);
            }
            float scaleW = (float) currentFilterBitmap.getWidth()
                    / tBitmap.getWidth();
            float scaleH = (float) currentFilterBitmap.getHeight()
                    / tBitmap.getHeight();
            tMatrix.reset();
            Canvas cacheCanvas = new Canvas(currentFilterBitmap);
            tMatrix.postScale(scaleW, scaleH);
            cacheCanvas.drawBitmap(tBitmap, tMatrix, texturePaint);

            if (tBitmap != null && currentFilterBitmap != tBitmap)
                tBitmap.recycle();
        }
    }

    /**
     * Copies into the existing effectParams, which must already exist, then syncs the lists and
     * renders.
     */
    public void applyParams(EffectParams params) {
        effectParams.copyFrom(params);
        refreshAll();
    }
}
