package tv.belsario.metrics;

/**
 * The events MetricsAdapter tracks; each is sent under its name.
 */
public enum MetricsEvent {
    SCREEN_LAUNCHED,
    SCREEN_REMOTE_CONNECTED,
    SCREEN_TV_SIGNIN,
    SCREEN_TV_VIEW_START,
    SCREEN_TV_VIEW_DURATION,
    SCREEN_AD_VIEW
}
