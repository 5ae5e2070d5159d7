// Stand-in for Glide's data source: where a resource was loaded from.
package com.bumptech.glide.load;

public enum DataSource {
    /**
     * Glide also has cache sources.
     */
    LOCAL, REMOTE
}
