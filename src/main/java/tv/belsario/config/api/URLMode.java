package tv.belsario.config.api;

/**
 * The backend the SDK talks to, and its routes. The base address comes from the system property
 * {@code belsario.backend.url}.
 */
public enum URLMode {
    PRODUCTION;

    public static final String BASE_URL_PROPERTY = "belsario.backend.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080";

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /** GET: the app's config. */
    public String getConfigUrl(String appId) {
        return getBaseUrl() + "/apps/" + appId + "/config";
    }

    /** GET: {"ipv4": "...", "ipv6": "..."}, this device's address as the backend sees it. */
    public String getAddressUrl() {
        return getBaseUrl() + "/address";
    }

    /** POST: one metrics event; the path comes from the fetched config (data.metrics.eventsPath). */
    public String getEventsUrl(String eventsPath) {
        return getBaseUrl() + eventsPath;
    }
}
