// Stand-in for the Cast SDK class MediaInfoModifier, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Changes the media info the media status reports.
 */
public class MediaInfoModifier {

    private final MediaManager manager;

    MediaInfoModifier(MediaManager manager) {
        this.manager = manager;
    }

    public void setDataFromMediaInfo(MediaInfo mediaInfo) {
        manager.setMediaInfo(mediaInfo);
    }
}
