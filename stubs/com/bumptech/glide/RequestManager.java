// Stand-in for Glide's request manager: starts still-image or GIF requests.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, false);
    }

    /** The result is a GifDrawable showing the first frame. */
    public RequestBuilder<GifDrawable> asGif() {
        return new RequestBuilder<>(context, true);
    }

    /** Drops the view's pending request: its result no longer fills the view. */
    public void clear(View view) {
        // Leaves the shown image; Glide's clear removes it.
        RequestBuilder.LATEST.remove(view);
    }
}
