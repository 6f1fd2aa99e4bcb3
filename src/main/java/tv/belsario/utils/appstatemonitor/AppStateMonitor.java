/*
 * Tracks whether the app is visible by counting started activities through the lifecycle callbacks
 * that init registers. The foreground flag turns on at the first resume and off at the stop that
 * brings the count to zero, so listeners hear onForeground and onBackground once per change,
 * alternately. appState gives a finer view, and visibleActivity weakly holds the last resumed
 * activity.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

/**
 * Follows the Application's activity lifecycle: the app comes to the foreground when its first
 * activity resumes and goes to the background when its last started activity stops.
 */
public class AppStateMonitor extends BaseAppStateMonitor implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "VZBSDK_AppStateMonitor";

    private static volatile AppStateMonitor instance;

    /**
     * Copy-on-write, so a listener added during a notification loop does not disturb the loop in
     * progress.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private volatile AppState appState = AppState.BACKGROUND;
    /**
     * Set at the first resume and cleared when the started count reaches zero; without it
     * listeners would hear onForeground on every resume.
     */
    private boolean foreground;
    private int startedActivities;
    private WeakReference<Activity> visibleActivity = new WeakReference<>(null);

    public static AppStateMonitor getInstance() {
        if (instance == null) {
            synchronized (AppStateMonitor.class) {
                if (instance == null) {
                    instance = new AppStateMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Starts following the application's activities; a second call with the same application does
     * nothing.
     */
    public synchronized void init(Application application) {
        // Null is ignored; a different application replaces the old one, whose callbacks are
        // unregistered first so the counts are not fed twice.
        if (application == null || this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        Logger.v(TAG, "Following the activity lifecycle of " + application);
    }

    @Override
    public AppState getAppState() {
        return appState;
    }

    /**
     * A listener added while the app is in the foreground hears onForeground at once.
     */
    public void addListener(AppStateListener listener) {
        // Adding the same listener again is a no-op, so it is not called twice for one change.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (foreground) {
            listener.onForeground();
        }
    }

    public Activity getVisibleActivity() {
        return visibleActivity.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the first start sets FOREGROUND; when a second activity starts, the state is left
        // as it is.
        if (startedActivities == 1) {
            appState = AppState.FOREGROUND;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        visibleActivity = new WeakReference<>(activity);
        appState = AppState.RESUMED;
        // A resume that follows a pause within the same foreground stay only updates state, and
        // listeners hear nothing.
        if (!foreground) {
            foreground = true;
            Logger.v(TAG, "App in foreground");
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appState = AppState.PAUSED;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a matching start, such as for an activity started
        // before init, cannot drive the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
        // Cleared only when the stopped activity is the one last resumed, so stopping some other
        // activity keeps the visible one.
        if (visibleActivity.get() == activity) {
            visibleActivity = new WeakReference<>(null);
        }
        if (startedActivities == 0) {
            appState = AppState.BACKGROUND;
            if (foreground) {
                foreground = false;
                Logger.v(TAG, "App in background");
                for (AppStateListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
