// Stand-in for Glide's request builder: decodes a file, content or http(s) image off the main thread and shows it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder<T> {
    /** The latest request per view: a result arriving for an older one is dropped. */
    static final Map<ImageView, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final boolean gif;
    private Object model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<T> listener;

    RequestBuilder(Context context, boolean gif) {
        this.context = context;
        this.gif = gif;
    }

    public RequestBuilder<T> load(String path) {
        model = path;
        return this;
    }

    public RequestBuilder<T> load(Uri uri) {
        model = uri;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /** Told first; returning true stops the builder from filling the view. */
    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the placeholder (or nothing), then the decoded image or the error drawable on the main looper. */
    @SuppressWarnings("unchecked")
    public void into(final ImageView view) {
        final Object token = new Object();
        final Object source = model;
        final RequestOptions opts = options;
        final RequestListener<T> l = listener;
        final Target<T> target = resource -> {
            if (resource instanceof GifDrawable) {
                view.setImageDrawable((GifDrawable) resource);
                ((GifDrawable) resource).start();
            } else {
                view.setImageBitmap((Bitmap) resource);
            }
        };
        final Handler main = new Handler(Looper.getMainLooper());
        LATEST.put(view, token);
        view.setImageDrawable(drawable(opts.placeholder));
        // Each call starts a new thread and decodes the whole image again at full size, with no
        // caching or downsampling, unlike Glide, which caches results and by default scales images
        // to the target view.
        new Thread(() -> {
            Bitmap bitmap = null;
            GlideException error = null;
            try (InputStream in = open(source)) {
                bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    error = new GlideException("Cannot decode " + source, null);
                }
            } catch (IOException | RuntimeException e) {
                error = new GlideException("Cannot load " + source, e);
            }
            final Bitmap result = bitmap;
            final GlideException failure = error;
            main.post(() -> {
                if (LATEST.get(view) != token) {
                    return;
                }
                LATEST.remove(view);
                if (failure != null) {
                    if ((l == null || !l.onLoadFailed(failure, source, target, true)) && opts.error != 0) {
                        view.setImageDrawable(drawable(opts.error));
                    }
                    return;
                }
                T resource = (T) (gif ? new GifDrawable(context.getResources(), result) : result);
                // Only LOCAL or REMOTE is reported, picked by an http prefix on the model, since
                // nothing is cached; Glide can also report memory-cache and disk-cache sources.
                DataSource from = String.valueOf(source).startsWith("http") ? DataSource.REMOTE : DataSource.LOCAL;
                if (l == null || !l.onResourceReady(resource, source, target, from, true)) {
                    target.onResourceReady(resource);
                }
            });
        }).start();
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : context.getDrawable(resId);
    }

    private InputStream open(Object source) throws IOException {
        Uri uri = source instanceof Uri ? (Uri) source : Uri.parse((String) source);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new FileInputStream((String) source);
        }
        if (scheme.equals("http") || scheme.equals("https")) {
            return new URL(uri.toString()).openStream();
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
