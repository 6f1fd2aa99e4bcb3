package init;

import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

/**
 * Writes init timing and app-state facts into the state it is bound to; it holds no data of its
 * own.
 */
public class InitTracker {
    public final InitDelegateState state;

    public InitTracker(InitDelegateState state) {
        this.state = state;
    }

    public void markInitialized() {
        state.markInitialized();
    }

    /**
     * Timestamps use wall-clock milliseconds, so a trigger and an execution can be compared; for
     * example 1000 and 1250 mean 250 ms between them.
     */
    public void recordTrigger(AppStateMonitor monitor) {
        BaseAppStateMonitor.AppState trigger = monitor.getAppState();
        state.setTriggerAppState(trigger);
        long now = System.currentTimeMillis();
        state.setTriggerTimestamp(now);
    }

    public void recordExecution(AppStateMonitor monitor) {
        BaseAppStateMonitor.AppState execution = monitor.getAppState();
        state.setExecutionAppState(execution);
        long now = System.currentTimeMillis();
        state.setExecutionTimestamp(now);
    }

    /**
     * Read, add one, write back; this is not atomic, so concurrent callers can lose a count.
     */
    public void incrementDuplicateCount() {
        int counter = state.getDuplicateCount();
        state.setDuplicateCount(++counter);
    }
}
