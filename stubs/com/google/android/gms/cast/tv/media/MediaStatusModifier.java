// Stand-in for the Cast SDK class MediaStatusModifier, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

/**
 * Changes the media status the manager broadcasts to senders.
 */
public class MediaStatusModifier {

    private final MediaTracksModifier mediaTracksModifier;
    private final MediaInfoModifier mediaInfoModifier;

    MediaStatusModifier(MediaManager manager) {
        mediaTracksModifier = new MediaTracksModifier(manager);
        mediaInfoModifier = new MediaInfoModifier(manager);
    }

    public MediaTracksModifier getMediaTracksModifier() {
        return mediaTracksModifier;
    }

    public MediaInfoModifier getMediaInfoModifier() {
        return mediaInfoModifier;
    }
}
