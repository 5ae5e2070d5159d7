package com.fennolor.art.studio.sticker;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fennolor.art.studio.text.DecorateView;

import java.lang.ref.WeakReference;

/** Selection of the decorations in the editor's sticker container. */
public class StickerManager {
    /**
     * Weak, so a container that left the screen can be collected; handleBack then finds null and
     * does nothing.
     */
    private static WeakReference<FrameLayout> container = new WeakReference<>(null);

    /** Selecting one decoration deselects the others and brings it to the front. */
    public static DecorateView.SelectListener getSelectionListener(final FrameLayout stickers) {
        // The latest container given wins, and handleBack looks only there.
        container = new WeakReference<>(stickers);
        return new DecorateView.SelectListener() {
            @Override
            public void onSelected(DecorateView view) {
                for (int i = 0; i < stickers.getChildCount(); i++) {
                    View child = stickers.getChildAt(i);
                    // The touched view keeps its selection; children that are not decorations are
                    // ignored.
                    if (child != view && child instanceof DecorateView) {
                        ((DecorateView) child).setViewSelected(false);
                    }
                }
                // In a FrameLayout the last child draws on top and gets touches first.
                view.bringToFront();
            }
        };
    }

    /** Stickers coming back from saved state live in this container; back deselects them there. */
    public void restoreStickers(FragmentActivity activity, FrameLayout stickers) {
        container = new WeakReference<>(stickers);
    }

    /** Deselects the selected stickers; false when none was selected. */
    public boolean handleBack() {
        FrameLayout stickers = container.get();
        boolean any = false;
        // Only stickers are deselected here; selected texts keep their selection.
        for (int i = 0; stickers != null && i < stickers.getChildCount(); i++) {
            View child = stickers.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).isViewSelected()) {
                ((StickerView) child).setViewSelected(false);
                any = true;
            }
        }
        return any;
    }
}
