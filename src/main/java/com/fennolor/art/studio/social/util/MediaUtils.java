package com.fennolor.art.studio.social.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MediaUtils {
    private MediaUtils() {
    }

    public static boolean isGif(String path) {
        // Case-insensitive: "A.GIF" matches; null gives false. Locale.US keeps lower-casing the
        // same on every device locale.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** The tags as stored with a post: lower case, each once, in first-seen order. */
    public static List<String> extractHashTags(List<String> tags) {
        List<String> result = new ArrayList<>();
        for (String tag : tags) {
            // "  Cat " and "cat" both become "cat" and are kept once. Blank tags are dropped, and
            // a null entry throws.
            String t = tag.trim().toLowerCase(Locale.US);
            if (!t.isEmpty() && !result.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
