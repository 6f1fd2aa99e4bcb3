/*
 * Base for links that wrap another InitDelegate. Each of the four abstract calls passes straight
 * to the wrapped delegate, so a subclass overrides only the calls it handles and calls super to
 * continue down the chain. logDelegateChain follows the delegate fields from this link inward.
 */
package initdelegate;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.InitDelegate;

import init.InitDelegateState;

import screen.base.BaseScreenController;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.utils.Logger;

/**
 * A link that forwards every call to the delegate it wraps.
 */
public class ForwardingInitDelegate extends InitDelegate {

    @NonNull
    public final InitDelegate delegate;

    /**
     * The state is taken as given, not read from the wrapped delegate. A chain shares state only
     * when each link is built with the same object.
     */
    public ForwardingInitDelegate(@NonNull InitDelegate delegate, @NonNull InitDelegateState state) {
        super(state);
        this.delegate = delegate;
    }

    @Override
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull IAppAdapter appAdapter, @NonNull BelsarioOptions options) {
        delegate.init(application, appId, appAdapter, options);
    }

    @Override
    public void prepare(Application application) {
        delegate.prepare(application);
    }

    @Nullable
    @Override
    public IAppAdapter getAppAdapter() {
        return delegate.getAppAdapter();
    }

    @Override
    public BaseScreenController getCore() {
        return delegate.getCore();
    }

    /**
     * Logs the classes of the chain, outermost first.
     */
    public void logDelegateChain() {
        InitDelegate link = this;
        while (link != null) {
            Logger.v(logTag, "[Init chain] " + link.getClass().getSimpleName());
            // A link that is not a ForwardingInitDelegate has no delegate field, so it is the last
            // one logged. For example, Validating wrapping Logging wrapping a core logs three
            // lines.
            link = link instanceof ForwardingInitDelegate ? ((ForwardingInitDelegate) link).delegate : null;
        }
    }
}
