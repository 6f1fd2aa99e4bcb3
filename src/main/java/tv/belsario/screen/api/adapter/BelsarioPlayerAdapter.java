/*
 * Abstract base for player adapters. It stores the video, ad and volume status listeners and the
 * active track, and gives neutral defaults elsewhere: skips, volume, mute, track selection and
 * events do nothing, isVideoPlaying is false, getAdStatus is null and getVolume is 0. Subclasses
 * still implement play, pause, seek, stop and getVideoStatus.
 */
package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoTrackInfo;

public abstract class BelsarioPlayerAdapter implements IPlayerAdapter {

    //
    // Video-related callbacks
    //
    public IVideoStatusListener mVideoStatusListener;

    @Override
    public void skipNext() {
    }

    @Override
    public void skipPrev() {
    }

    @Override
    public void setVideoStatusListener(IVideoStatusListener videoStatusListener) {
        // One listener of each kind is held, and each set call replaces the previous one.
        mVideoStatusListener = videoStatusListener;
    }

    @Override
    public IVideoStatusListener getVideoStatusListener() {
        return mVideoStatusListener;
    }

    //
    // Ad-related callbacks
    //

    public IAdStatusListener mAdStatusListener;

    @Override
    public boolean isVideoPlaying() {
        // Stays false unless overridden, so callers that check playback see this adapter as idle.
        return false;
    }

    @Override
    public AdStatus getAdStatus() {
        return null;
    }

    @Override
    public void setAdStatusListener(IAdStatusListener adStatusListener) {
        mAdStatusListener = adStatusListener;
    }

    @Override
    public IAdStatusListener getAdStatusListener() {
        return mAdStatusListener;
    }

    //
    // Volume-related
    //

    @Override
    public void setVolume(float level) {

    }

    @Override
    public float getVolume() {
        // On the 0.0 to 1.0 scale, 0 reads as silence unless overridden.
        return 0;
    }

    @Override
    public void setMute() {

    }

    public IVolumeStatusListener mVolumeStatusListener;

    @Override
    public void setVolumeStatusListener(IVolumeStatusListener listener) {
        mVolumeStatusListener = listener;
    }

    @Override
    public IVolumeStatusListener getVolumeStatusListener() {
        return mVolumeStatusListener;
    }

    public VideoTrackInfo activeTrackInfo;

    @Override
    public VideoTrackInfo getActiveTrackInfo() {
        return activeTrackInfo;
    }

    @Override
    public void setActiveTrackInfo(VideoTrackInfo trackInfo) {
        // onSelectActiveTrackInfo does not call this, so a selection request leaves
        // activeTrackInfo unchanged unless a subclass stores it.
        this.activeTrackInfo = trackInfo;
    }

    @Override
    public void onSelectActiveTrackInfo(VideoTrackInfo trackInfo) {
    }

    //
    // Belsario Events
    //


    @Override
    public void onEvent(@NonNull CustomEvent event) {

    }

}
