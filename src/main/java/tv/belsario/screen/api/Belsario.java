/*
 * Holds a lazily created process-wide singleton that wraps a screen controller delegate made by
 * CoreFactory and exposes the public init and player API. The expected order is setApplication
 * from Application.onCreate, which stores the application and prepares the controller, then
 * initialize. initialize starts metrics, adds any custom attributes, initializes the controller
 * and creates an event manager. setPlayerAdapter and resetPlayerAdapter both pass through
 * resetScreenPlayer. They reach the controller's core only when it exists and reports initialized,
 * and otherwise just log. enableVerboseLogging has effect only if called before initialize.
 */
package tv.belsario.screen.api;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import api.InitDelegate;

import facade.CoreFactory;

import init.InitDelegateState;

import org.json.JSONObject;

import screen.base.BaseScreenController;

import app.sdk.BelsarioApi;

import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.event.BelsarioEventManager;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.utils.Logger;

public class Belsario implements BelsarioApi {

    public static final String TAG = "VZBSDK_Belsario";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile Belsario instance;

    /**
     * The argument is annotated non-null but is still checked at runtime, and a null throws
     * instead of leaving the application unset.
     */
    public void setApplication(@NonNull Application application) {
        if (application != null) {
            this.application = application;
            screenController.prepare(this.application);
        } else {
            Log.e(TAG, "setApplication called with null application instance");
            throw new RuntimeException("Call setApplication with a non null application instance");
        }
    }

    /**
     * This short form reuses the application stored by setApplication. Null options fall back to
     * the overload that builds defaults, and with no stored application it throws.
     */
    public void initialize(@NonNull String appKey, @NonNull BelsarioAppAdapter appAdapter, @Nullable BelsarioOptions options) {
        if (application != null) {
            if (options == null) {
                initialize(application, appKey, appAdapter);
            } else {
                initialize(application, appKey, appAdapter, options);
            }
        } else {
            Log.e(TAG, "Call setApplication API from Application onCreate before using initialize(String, BelsarioAppAdapter, BelsarioOptions) API");
            throw new RuntimeException("Call setApplication from Application onCreate before using this API");
        }

    }

    @Override
    public void initialize(@NonNull Application
                                   application, @NonNull String appKey, @NonNull BelsarioAppAdapter appAdapter) {
        // Default options disable logging, do not init in background and carry no custom
        // attributes.
        BelsarioOptions options = new BelsarioOptions.Builder().build();
        initialize(application, appKey, appAdapter, options);
    }

    @Override
    public void initialize(@NonNull Application application, @NonNull String appKey, @NonNull BelsarioAppAdapter appAdapter, @NonNull BelsarioOptions options) {
        Log.i(TAG, "Init API invoked");
        // The verbose preference overrides what the caller put in options. For example, options
        // built with ENABLE_INFO_LEVEL become ENABLE_VERBOSE_LEVEL after enableVerboseLogging.
        if (verboseLogging && options != null) {
            options.setLoggingPreference(loggingPreference);
        }
        // Metrics are started before the custom attributes are added to them and before the
        // controller is initialized.
        BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().init(false, application);
        if (options != null && options.getCustomMetricsAttributes() != null) addCustomEventAttributes(options.getCustomMetricsAttributes());
        screenController.init(application, appKey, appAdapter, options);

        // Initialize the event manager
        eventManager = new BelsarioEventManager(new BelsarioEventManager.ManagerCallback() {
            @NonNull
            @Override
            public BaseScreenController getScreenController() {
                // The core is looked up on each call, so the event manager sees the controller's
                // current core rather than one captured during initialize.
                return screenController.getCore();
            }
        });

        eventManager.setAppAdapter(appAdapter);
    }

    @Override
    public void setPlayerAdapter(@NonNull VideoInfo videoInfo, @NonNull BelsarioPlayerAdapter playerAdapter) {
        if (videoInfo == null) {
            Logger.e(TAG, "setPlayerAdapter called with null video info");
            return;
        }

        if (playerAdapter == null) {
            Logger.e(TAG, "setPlayerAdapter called with null adapter");
            return;
        }

        Logger.i(TAG, "setPlayerAdapter with video = " + videoInfo.toShortInlineString());
        // The previous player is reset without clearing the video. This happens even when the push
        // below is then skipped because the core is not ready.
        resetScreenPlayer(false);

        BaseScreenController screenController = this.screenController.getCore();
        // A missing or uninitialized core means the screen is off, so the new adapter is dropped.
        if (screenController != null && screenController.isInitialized()) {
            Logger.v(TAG, "Invoking setVideoInfo and setPlayerAdapter on ScreenController");
            screenController.pushVideoInfo(videoInfo, playerAdapter);
        } else {
            Logger.v(TAG, "Screen disabled, ignoring setPlayerAdapter");
        }
    }

    @Override
    public void resetPlayerAdapter() {
        Logger.i(TAG, "resetPlayerAdapter");
        // Unlike setPlayerAdapter, this reset also clears the video.
        resetScreenPlayer(true);
    }

    @NonNull
    public InitDelegateState getScreenState() {
        return screenController.getState();
    }

    /**
     * Returns null until initialize has run, and each initialize call replaces the manager.
     */
    @Nullable
    public BelsarioEventManager getEventManager() {
        return eventManager;
    }


    public void addCustomEventAttributes(@NonNull JSONObject eventAttributes) {
        // Null attributes are logged and dropped, and nothing reaches metrics.
        if (eventAttributes != null) {
            BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics().addCustomAttributes(eventAttributes);
        } else {
            Logger.w(TAG, "Custom attributes are null, cannot send them");
        }
    }

    // When verboseLogging is set, loggingPreference is applied to the options passed to initialize
    public boolean verboseLogging = false;
    public BelsarioOptions.LoggingPreference loggingPreference;

    @Override
    public void enableVerboseLogging() {
        verboseLogging = true;
        loggingPreference = BelsarioOptions.LoggingPreference.ENABLE_VERBOSE_LEVEL;
    }

    @VisibleForTesting
    public void disableLoggingForTesting() {
        // verboseLogging is set here too, so that initialize copies DISABLE into the options and
        // silences logging.
        verboseLogging = true;
        loggingPreference = BelsarioOptions.LoggingPreference.DISABLE;
    }

    public Belsario() {
        //initializing cores
        CoreFactory coreFactory = new CoreFactory();
        // The delegate is created once per instance, and only setScreenController replaces it.
        screenController = coreFactory.createCore();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each creating one.
     */
    public static Belsario getInstance() {
        if (instance == null) {
            synchronized (Belsario.class) {
                if (instance == null)
                    instance = new Belsario();
            }
        }
        return instance;
    }

    @NonNull
    public InitDelegate screenController;
    public BelsarioEventManager eventManager;

    public Application application;
    public IAppAdapter appAdapter;

    public final void resetScreenPlayer(boolean shouldClearVideo) {
        Logger.i(TAG, "resetPlayerAdapter with shouldClearVideo = " + shouldClearVideo);
        // Same guard as setPlayerAdapter: without an initialized core the reset is skipped.
        BaseScreenController screenController = this.screenController.getCore();
        if (screenController != null && screenController.isInitialized()) {
            screenController.resetPlayerAdapter(shouldClearVideo);
        } else {
            Logger.v(TAG, "Screen disabled, ignoring resetPlayerAdapter");
        }
    }

    @VisibleForTesting
    public void setScreenController(@NonNull InitDelegate screenController) {
        this.screenController = screenController;
    }
}
