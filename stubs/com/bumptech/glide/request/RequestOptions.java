// Stand-in for Glide's request options: the placeholder and error drawables.
package com.bumptech.glide.request;

public class RequestOptions {
    public int placeholder;
    public int error;

    /** placeholder: shown while the image loads. */
    public RequestOptions b(int resId) {
        placeholder = resId;
        return this;
    }

    /** error: shown when the image cannot be loaded. */
    public RequestOptions a(int resId) {
        error = resId;
        return this;
    }
}
