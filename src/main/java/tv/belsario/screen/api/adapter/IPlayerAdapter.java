package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;

public interface IPlayerAdapter {

    /**
     * Puts device into 'Play' mode
     *
     * <p>
     * Playback will proceed once video buffering has completed, and/or any pre-roll ads have completed.
     * App should expeditiously invoke {@link IVideoStatusListener#onPlay(long, float, int, boolean)} once
     * playback has been resumed, and on reaching intervals throughout playback
     * </p>
     */
    void play();

    /**
     * Puts device into 'Pause' mode
     *
     * <p>
     * App should expeditiously invoke {@link IVideoStatusListener#onPaused(long, int, float, boolean)} once
     * playback has paused
     * </p>
     */
    void pause();

    /**
     * Instruct player to seek to player position
     *
     * <p>
     * <ul>
     * <li>App should expeditiously invoke
     * {@link IVideoStatusListener#onPlay(long, float, int, boolean)}
     * or {@link IVideoStatusListener#onPaused(long, int, float, boolean)} once seek is complete
     * </li>
     * <li>Note that the <i>Ad</i> player position is always expressed in milliseconds</li>
     * <li>If video is currently playing an <i>Ad</i>,
     * implementation should use existing <i>Ad</i>-skipping capabilities to
     * advance to the next segment. For example, if user
     * has seeked from 5-10 minutes, and the Ad duration from 0-5 minutes,
     * then this API should be used to seek to the point
     * 5 minutes into the video, i.e. where the main video begins
     * </li> </ul>
     * </p>
     *
     * @param positionMillis Video Player position in milliseconds
     */
    void seek(long positionMillis);

    /**
     * Skip next video
     */
    void skipNext();

    /**
     * Skip to previous video
     */
    void skipPrev();

    /**
     * Stops the video.
     *
     * @param completionCode status code for stop video, one of the {@link tv.belsario.screen.api.BelsarioStatusCodes} values
     */
    void stop(int completionCode);

    /**
     * Queries device returning current <i>Video</i> status.
     *
     * <p>
     * All <i>Video</i> timestamps must be provided in milliseconds.
     * </p>
     */
    VideoStatus getVideoStatus();


    //
    // Video-related events
    // Player should invoke these as events occur
    //
    void setVideoStatusListener(IVideoStatusListener videoStatusListener);

    /**
     * Get Video status listener object
     *
     * @return is the Video status listener object
     */
    IVideoStatusListener getVideoStatusListener();

    /**
     * Whether a video is currently playing
     */
    boolean isVideoPlaying();


    //
    // Ad-related events
    // Player should invoke these as events occur
    //

    /**
     * Queries device returning current <i>Ad</i> status
     *
     * <p>
     * All <i>Ad</i> timestamps must be provided in milliseconds.
     * </p>
     *
     * @return an ad status object
     */
    AdStatus getAdStatus();

    /**
     * Registers an ad status listener
     *
     * <p>
     * Belsario library maintains a single instance of any IAdStatusListener provided.
     * Using this method will overwrite any previously registered `IAdStatusListener`
     * </p>
     *
     * @param adStatusListener listener to be notified of ad related events
     */
    void setAdStatusListener(IAdStatusListener adStatusListener);

    /**
     * Get Ad status listener object
     *
     * @return is the Ad status listener object
     */
    IAdStatusListener getAdStatusListener();


    //
    // Volume-related
    //

    /**
     * Set volume level
     *
     * <p>
     * Implementation should adjust volume to desired
     * <code>level</code> and notify listener
     * </p>
     *
     * @param level normalized volume level to set. Min 0.0, Max 1.0
     */
    void setVolume(float level);

    /**
     * Get current volume level
     * <p>
     * Return normalized volume level. Min 0.0, Max 1.0
     * </p>
     *
     * @return the current normalized volume level of the device
     */
    float getVolume();

    /**
     * Set mute
     * <p>
     * Implementation should set mute and notify
     */
    void setMute();

    /**
     * Register a volume status listener
     * <p>
     * The volume status listener is notified of all changes to volume
     *
     * @param listener listener to register
     */
    void setVolumeStatusListener(IVolumeStatusListener listener);

    /**
     * Get Volume status listener object
     *
     * @return is the Volume status listener object
     */
    IVolumeStatusListener getVolumeStatusListener();


    /**
     * Get the current active track details of the player
     * may return <tt>null</tt> if no active track info has been
     * configured yet through {@link #setActiveTrackInfo}
     *
     * @return {@link VideoTrackInfo} details of the current active track on the player
     */
    VideoTrackInfo getActiveTrackInfo();

    /**
     * Set the current active track details of the player if available
     * should be configured before the player starts responding to senders through the
     * IPlayerAdapter
     *
     * @param trackInfo {@link VideoTrackInfo} details of the current active track on the player
     */
    void setActiveTrackInfo(VideoTrackInfo trackInfo);

    /**
     * If available the player may be requested through this API to select a track to enable
     * and disable all other tracks
     * the provided <tt>trackInfo</tt> may be cached into the adapter using {@link #setActiveTrackInfo(VideoTrackInfo)} after the player selects it
     *
     * @param trackInfo {@link VideoTrackInfo} details of the current active track on the sender
     */
    void onSelectActiveTrackInfo(VideoTrackInfo trackInfo);

    //
    // Belsario events
    // Player should invoke these as events occur
    //

    void onEvent(@NonNull CustomEvent event);

}
