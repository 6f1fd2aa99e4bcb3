// Stand-in for the Cast SDK class MediaMetadata, written for this project's build and tests.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Descriptive fields of a media item: string values by key, and images.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_SUBTITLE = "SUBTITLE";

    private final int mediaType;
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, @Nullable String value) {
        strings.put(key, value);
    }

    @Nullable
    public String getString(String key) {
        return strings.get(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    /**
     * The images in the order they were added; empty when there are none.
     */
    public List<WebImage> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "MediaMetadata{mediaType=" + mediaType + ", strings=" + strings + ", images=" + images + "}";
    }
}
