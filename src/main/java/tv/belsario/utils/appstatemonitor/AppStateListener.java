/*
 * Callbacks AppStateMonitor makes when the app enters the foreground or the background.
 */
package tv.belsario.utils.appstatemonitor;

public interface AppStateListener {

    void onForeground();

    void onBackground();
}
