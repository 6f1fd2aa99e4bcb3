/*
 * Builds the screen init chain around one core delegate. createCore fills in a missing monitor
 * from AppStateMonitor.getInstance() and builds a CoreImpl only when no core is set yet. It then
 * wraps that core so each wrapper receives the one built before it, and returns the outermost
 * validating wrapper. The setters let tests inject a core or monitor before createCore runs.
 */
package facade;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import api.InitDelegate;

import impl.CoreImpl;

import init.InitDelegateState;

import initdelegate.AppStateInitDelegate;
import initdelegate.ForwardingInitDelegate;
import initdelegate.LoggingInitDelegate;
import initdelegate.ValidatingInitDelegate;

import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class CoreFactory {

    public InitDelegate core;

    public AppStateMonitor monitor;

    /**
     * Creates the screen init chain: validation -> logging -> app-state tracking -> core implementation.
     */
    @NonNull
    public InitDelegate createCore() {
        // A new state is made on every call and shared by the three wrappers, but an existing core
        // keeps the state it was built with, so on a second call the core and the wrappers hold
        // different state objects.
        InitDelegateState state = new InitDelegateState();

        if (monitor == null) {
            monitor = AppStateMonitor.getInstance();
        }

        if (core == null) {
            core = new CoreImpl(state, monitor);
        }

        AppStateInitDelegate appStateWrapper = new AppStateInitDelegate(core, state, monitor);
        LoggingInitDelegate loggingWrapper = new LoggingInitDelegate(appStateWrapper, state);
        ForwardingInitDelegate validationWrapper = new ValidatingInitDelegate(loggingWrapper, state);

        validationWrapper.logDelegateChain();

        return validationWrapper;
    }

    /**
     * For unit testing
     */
    @VisibleForTesting
    public void setCore(InitDelegate core) {
        this.core = core;
    }

    /**
     * For unit testing
     */
    @VisibleForTesting
    public void setMonitor(AppStateMonitor monitor) {
        this.monitor = monitor;
    }
}
