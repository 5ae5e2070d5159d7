// Stand-in for Glide's request options: the placeholder and error drawables.
package com.bumptech.glide.request;

public class RequestOptions {
    public int placeholder;
    public int error;

    /** Shown while the image loads. */
    public RequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /** Shown when the image cannot be loaded. */
    public RequestOptions error(int resId) {
        error = resId;
        return this;
    }
}
