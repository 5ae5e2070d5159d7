// Stand-in for Glide's target: where a loaded resource goes (the image view for into()).
package com.bumptech.glide.request.target;

/**
 * Takes only the resource, unlike Glide's Target, whose onResourceReady also passes a transition.
 */
public interface Target<R> {
    void onResourceReady(R resource);
}
