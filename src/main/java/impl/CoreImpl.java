/*
 * Innermost init delegate that does the actual screen setup. init records the execution time and
 * app state in the shared InitDelegateState through its tracker, then sets up ScreenIdStore
 * preferences. It keeps the app adapter and passes the application, app ID and adapter to a screen
 * controller that is built once from ScreenControllerFactory.
 */
package impl;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import api.InitDelegate;

import factory.ScreenControllerFactory;

import init.InitDelegateState;

import screen.base.BaseScreenController;
import screen.prefs.ScreenIdStore;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class CoreImpl extends InitDelegate {
    public final AppStateMonitor monitor;

    public IAppAdapter appAdapter;
    public BaseScreenController screenController;

    public CoreImpl(@NonNull InitDelegateState state, @NonNull AppStateMonitor monitor) {
        super(state);
        this.monitor = monitor;
    }

    @Override
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull IAppAdapter appAdapter, @NonNull BelsarioOptions options) {
        Logger.d(logTag, "Init core impl invoked with " +
                "application = " + application + ", " +
                "appId = " + appId + ", " +
                "appAdapter = " + appAdapter + ", " +
                "options = " + options);

        // Record SDK initialization execution time and app-state
        state.getTracker().recordExecution(monitor);

        // Preferences are set up before the screen controller exists, because it and
        // MetricsAdapter.addScreenInfo read ScreenIdStore.
        ScreenIdStore.INSTANCE.initPreferences(application);
        // The adapter is replaced on every init, so getAppAdapter returns the one from the latest
        // call, and null before the first call.
        this.appAdapter = appAdapter;
        // The screen controller is created only once, so a second init reuses it and calls init on
        // it again.
        if (screenController == null) {
            screenController = ScreenControllerFactory.create();
        }

        screenController.init(application, appId, appAdapter);
    }

    @Override
    public void prepare(Application application) {
        // Do nothing
    }

    @Nullable
    @Override
    public IAppAdapter getAppAdapter() {
        return appAdapter;
    }

    @Override
    public BaseScreenController getCore() {
        // Returns null until init has run or a controller has been injected through
        // setScreenController.
        return screenController;
    }

    /**
     * init keeps an injected controller, because the factory is only used while the field is null.
     */
    @VisibleForTesting
    public void setScreenController(BaseScreenController screenController) {
        this.screenController = screenController;
    }
}
