/*
 * Mutable record of one init run: whether it finished, when and in which app state init was
 * triggered and executed, and how many duplicate init calls were seen. InitTracker writes these
 * values through the setters, and MetricsAdapter reads them through the getters to build metrics
 * attributes; toString formats them for logs.
 */
package init;

import androidx.annotation.NonNull;

import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

public class InitDelegateState {
    /**
     * Among the methods, only markInitialized changes this, and it can only set it to true, so no
     * method here resets a finished init.
     */
    public boolean initialized = false;
    /**
     * Timestamps stay 0 and app states stay null until the tracker records them, so a 0 or NULL in
     * metrics means that step was never recorded.
     */
    public long triggerTimestamp = 0;
    public BaseAppStateMonitor.AppState triggerAppState = null;
    public long executionTimestamp = 0;
    public BaseAppStateMonitor.AppState executionAppState = null;
    public int duplicateCount = 0;
    /**
     * Built during field initialisation with this, so each state owns one tracker that writes back
     * into that same state.
     */
    public final InitTracker tracker = new InitTracker(this);

    public boolean isInitialized() {
        return initialized;
    }

    public long getTriggerTimestamp() {
        return triggerTimestamp;
    }

    public BaseAppStateMonitor.AppState getTriggerAppState() {
        return triggerAppState;
    }

    public long getExecutionTimestamp() {
        return executionTimestamp;
    }

    public BaseAppStateMonitor.AppState getExecutionAppState() {
        return executionAppState;
    }

    public int getDuplicateCount() {
        return duplicateCount;
    }

    public InitTracker getTracker() {
        return tracker;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public void setTriggerTimestamp(long triggerTimestamp) {
        this.triggerTimestamp = triggerTimestamp;
    }

    public void setTriggerAppState(@NonNull BaseAppStateMonitor.AppState triggerAppState) {
        this.triggerAppState = triggerAppState;
    }

    public void setExecutionTimestamp(long executionTimestamp) {
        this.executionTimestamp = executionTimestamp;
    }

    public void setExecutionAppState(@NonNull BaseAppStateMonitor.AppState executionAppState) {
        this.executionAppState = executionAppState;
    }

    public void setDuplicateCount(int duplicateCount) {
        this.duplicateCount = duplicateCount;
    }

    @NonNull
    @Override
    public String toString() {
        // The labels keep the Belsario-prefixed names, so log readers should search for those and
        // not the field names.
        return "BelsarioInitDelegateState{" +
                "isBelsarioInitialized=" + initialized +
                ", initTriggerTimeStamp=" + triggerTimestamp +
                ", initTriggerAppState=" + triggerAppState +
                ", initExecutionTimeStamp=" + executionTimestamp +
                ", initExecutionAppState=" + executionAppState +
                ", initDuplicateCount=" + duplicateCount +
                '}';
    }
}
