// Stand-in for the Cast SDK class MediaTracksModifier, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import com.google.android.gms.cast.MediaTrack;

import java.util.List;

/**
 * Changes which tracks the media status reports as active.
 */
public class MediaTracksModifier {

    private final MediaManager manager;

    MediaTracksModifier(MediaManager manager) {
        this.manager = manager;
    }

    /**
     * Replaces the active tracks of the given type with these tracks; other types stay active.
     */
    public void setActiveTracksByType(int type, List<MediaTrack> tracks) {
        manager.setActiveTracksByType(type, tracks);
    }

    /**
     * Replaces all the active track ids.
     */
    public void setActiveTrackIds(long[] trackIds) {
        manager.setActiveTrackIds(trackIds);
    }
}
