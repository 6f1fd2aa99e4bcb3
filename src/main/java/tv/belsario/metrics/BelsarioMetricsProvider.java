package tv.belsario.metrics;

/**
 * Holds the SDK's one IMetrics.
 */
public enum BelsarioMetricsProvider {
    INSTANCE;

    private final IMetrics belsarioMetrics = new BelsarioMetrics();

    public IMetrics getBelsarioMetrics() {
        return belsarioMetrics;
    }
}
