// Stand-in for the Cast SDK class WebImage, written for this project's build and tests.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image at a URL, with its size in pixels (0 when unknown).
 */
public class WebImage {

    private final Uri url;
    private final int width;
    private final int height;

    public WebImage(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "WebImage{url=" + url + ", width=" + width + ", height=" + height + "}";
    }
}
