// Stand-in for the Lottie animation view: checks the JSON asset, then shows a grey circle while it plays.
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LottieAnimationView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable end = this::cancelAnimation;
    private long durationMs;
    private boolean loop;
    private boolean playing;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
    }

    /** Reads the animation's length (frames ip..op at fr per second) from the asset; a missing or broken asset throws. */
    public void setAnimation(String asset) {
        try (InputStream in = getContext().getAssets().open(asset)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            durationMs = (long) ((json.getDouble("op") - json.getDouble("ip")) * 1000 / json.getDouble("fr"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unable to load animation " + asset, e);
        }
    }

    public void loop(boolean loop) {
        this.loop = loop;
    }

    public void playAnimation() {
        playing = true;
        removeCallbacks(end);
        if (!loop) {
            postDelayed(end, durationMs);
        }
        invalidate();
    }

    public void cancelAnimation() {
        // Stopping removes the circle entirely, whereas Lottie's cancelAnimation leaves the
        // current frame showing.
        playing = false;
        removeCallbacks(end);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playing) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
        }
    }
}
