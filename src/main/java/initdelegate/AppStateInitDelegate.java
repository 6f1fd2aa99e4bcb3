package initdelegate;

import android.app.Application;

import androidx.annotation.NonNull;

import api.InitDelegate;

import init.InitDelegateState;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

/**
 * Hands the Application to the app-state monitor, records the init trigger, and forwards init
 * at once when the app is in the foreground or the options allow a background init, else when
 * the app first comes to the foreground.
 */
public class AppStateInitDelegate extends ForwardingInitDelegate {

    public final AppStateMonitor monitor;
    public boolean pendingInit;

    public AppStateInitDelegate(@NonNull InitDelegate core, @NonNull InitDelegateState state,
                                @NonNull AppStateMonitor monitor) {
        super(core, state);
        this.monitor = monitor;
    }

    @Override
    public void prepare(Application application) {
        monitor.init(application);
        super.prepare(application);
    }

    @Override
    public void init(@NonNull final Application application, @NonNull final String appId,
                     @NonNull final IAppAdapter appAdapter, @NonNull final BelsarioOptions options) {
        // Does nothing when setApplication already handed it the same application
        monitor.init(application);
        state.getTracker().recordTrigger(monitor);

        BaseAppStateMonitor.AppState appState = monitor.getAppState();
        boolean inForeground = appState != null && appState != BaseAppStateMonitor.AppState.BACKGROUND;
        if (inForeground || (options != null && options.shouldInitInBackground())) {
            super.init(application, appId, appAdapter, options);
            return;
        }

        Logger.i(logTag, "App in " + appState + ", init waits for the foreground");
        pendingInit = true;
        monitor.addListener(new AppStateListener() {
            @Override
            public void onForeground() {
                if (pendingInit) {
                    pendingInit = false;
                    AppStateInitDelegate.super.init(application, appId, appAdapter, options);
                }
            }

            @Override
            public void onBackground() {
            }
        });
    }
}
