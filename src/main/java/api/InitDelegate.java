/*
 * Abstract link of the screen init chain. Every link holds the chain's shared InitDelegateState
 * and its own log tag. Subclasses supply init, prepare, the app adapter and the core controller.
 */
package api;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import init.InitDelegateState;

import screen.base.BaseScreenController;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;

/**
 * One link of the screen init chain. Links wrap one another and share the state of the chain.
 */
public abstract class InitDelegate {

    /**
     * The same object for each link built with it; ValidatingInitDelegate reads and marks
     * initialization through it.
     */
    @NonNull
    public final InitDelegateState state;

    public final String logTag;

    public InitDelegate(@NonNull InitDelegateState state) {
        this.state = state;
        // Built from the runtime class, so a LoggingInitDelegate logs under
        // VZBSDK_LoggingInitDelegate, not under this base class's name.
        this.logTag = "VZBSDK_" + getClass().getSimpleName();
    }

    public abstract void init(@NonNull Application application, @NonNull String appId,
                              @NonNull IAppAdapter appAdapter, @NonNull BelsarioOptions options);

    public abstract void prepare(Application application);

    @Nullable
    public abstract IAppAdapter getAppAdapter();

    public abstract BaseScreenController getCore();

    @NonNull
    public InitDelegateState getState() {
        return state;
    }
}
