/*
 * Writes init progress into one InitDelegateState. recordTrigger and recordExecution each capture
 * the monitor's current app state and System.currentTimeMillis(). incrementDuplicateCount reads
 * the count and writes it back plus one, so two calls raise it from 0 to 2.
 */
package init;

import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class InitTracker {
    public final InitDelegateState state;

    public InitTracker(InitDelegateState state) {
        this.state = state;
    }

    public void markInitialized() {
        state.markInitialized();
    }

    public void recordTrigger(AppStateMonitor monitor) {
        state.setTriggerAppState(monitor.getAppState());
        state.setTriggerTimestamp(System.currentTimeMillis());
    }

    public void recordExecution(AppStateMonitor monitor) {
        state.setExecutionAppState(monitor.getAppState());
        state.setExecutionTimestamp(System.currentTimeMillis());
    }

    public void incrementDuplicateCount() {
        state.setDuplicateCount(state.getDuplicateCount() + 1);
    }
}
