package tv.belsario.utils.appstatemonitor.base;

/**
 * What an app state monitor reports.
 */
public abstract class BaseAppStateMonitor {

    public enum AppState {
        // An activity is started and the app is visible
        FOREGROUND,
        RESUMED,
        PAUSED,
        // No activity is started
        BACKGROUND
    }

    public abstract AppState getAppState();
}
