package com.fennolor.art.studio.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.common.EffectParams;

/**
 * The full-screen adjust panel: a preview of the photo over an EffectFragment (light and texture
 * lists). Apply hands a copy of the result and the params to the listener; cancel leaves the photo
 * as it was.
 */
public class EffectPanel extends Fragment {
    public interface OnEffectListener {
        void onEffectApplied(Bitmap bitmap, EffectParams params);

        void onEffectCancelled();
    }

    public interface EffectPanelListener {
        void onPageChanged(int page);
    }

    public interface EffectPanelCallback {
    }

    private EffectFragment effect;
    private ImageView preview;
    private Bitmap source;
    private Bitmap result;
    private EffectParams params;
    /**
     * This must be set before either button is tapped, because the click handlers call it without
     * a null check.
     */
    private OnEffectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_effect_panel, container, false);
        preview = v.findViewById(R.id.frame_effect_preview);
        v.findViewById(R.id.frame_effect_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets its own mutable ARGB_8888 copy rather than the preview's
                // bitmap. It is null when nothing has been rendered since the last setSource.
                Bitmap applied = result == null ? null : result.copy(Bitmap.Config.ARGB_8888, true);
                // This is built from the effect fragment's current params, so it carries the
                // user's edits, not the params passed to setSource.
                listener.onEffectApplied(applied, new EffectParams(effect.effectParams));
            }
        });
        v.findViewById(R.id.frame_effect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEffectCancelled();
            }
        });
        return v;
    }

    /** The EffectFragment goes in the panel's own container once the panel's view is in place. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        effect = new EffectFragment();
        effect.setCallback(new EffectFragment.OnBitmapReadyListener() {
            @Override
            public void onBitmapReady(Bitmap b) {
                // The latest rendered bitmap replaces result each time, so Apply always hands over
                // the most recent render.
                result = b;
                preview.setImageBitmap(b);
            }
        });
        // The fragment is added through the activity's fragment manager, so frame_effect_container
        // is looked up in the activity's views.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_effect_container, effect, "frame_effect").commit();
        // A photo given to setSource before this point was only stored, so it is passed on again
        // now that effect exists.
        if (source != null) {
            setSource(source, params);
        }
    }

    /** Starts the panel on this photo with these params, rendering the preview. */
    public void setSource(Bitmap source, EffectParams params) {
        this.source = source;
        this.params = params;
        // Clearing result makes an Apply before the new render hand over null rather than the
        // previous photo's result.
        result = null;
        // Until the effect fragment exists and has its params, only the fields are stored and the
        // preview is left untouched.
        if (effect != null && effect.effectParams != null) {
            preview.setImageBitmap(source);
            effect.setSourceBitmap(source);
            effect.applyParams(params);
        }
    }

    public void setListener(OnEffectListener listener) {
        this.listener = listener;
    }

    /** A panel button (routed through the activity's click handler) goes to the effect fragment. */
    public void myClickHandler(View view) {
        // This is only valid after onActivityCreated, because effect is null before that.
        effect.onEffectSelected(view.getId());
    }

    /** True when the fragment closed one of its own pages. */
    public boolean onBackPressed() {
        return effect.onBackPressed();
    }
}
