package tv.belsario.screen.api.messages;

/**
 * Playback state of a video or an ad. The names are sent to senders as they are.
 */
public enum PlaybackStatus {
    UNKNOWN,
    PLAYING,
    PAUSED_BY_USER,
    PAUSED_BY_AD,
    PAUSED_BY_UNKNOWN,
    BUFFERING,
    LOADING,
    FINISHED,
    ZOMBIED,
    INTERRUPTED,
    FAILED
}
