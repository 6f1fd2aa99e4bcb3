/*
 * Defines broadcast action strings and the intent extra keys for network status and configuration
 * status notifications.
 */
package app.constants;

public class BroadcastActions {
    public static final String NETWORK_STATUS_EXTRA = "tv.belsario.EXTRA.NETWORK_STATUS";
    public static final String NETWORK_STATUS_ACTION = "tv.belsario.NETWORK_STATUS_NOTIFICATION";

    public static final String CONFIG_STATUS_EXTRA = "tv.belsario.EXTRA.CONFIG_STATUS";
    public static final String CONFIG_STATUS_ACTION = "tv.belsario.CONFIG_STATUS_NOTIFICATION";
}
