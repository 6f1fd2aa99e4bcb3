/*
 * Exercises ConfigManager against the configured backend, and checks how the screen controller
 * reacts to config and network broadcasts. Tests point the singleton at an app id through fetch,
 * which waits for the callback and returns either the SDKMode or the BelsarioError. In these tests
 * demo-app is active, inactive-app is disabled and unknown-app fails. Broadcasts go through
 * LocalBroadcastManager followed by idling, so receivers run before the asserts; drainBackground
 * waits for the SDK's background work before the test checks what was broadcast.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.constants.BroadcastActions;
import screen.base.BaseScreenController;
import support.Screen;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * Every config status broadcast seen, in order; a broadcast without the extra is recorded as
     * true.
     */
    private final List<Boolean> configStatuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void configReceiverStartsTheScreenOnlyForAnActiveConfig() throws Exception {
        int[] started = {0};
        // Counts initComponents calls instead of starting the real components.
        BaseScreenController controller = new BaseScreenController() {
            @Override
            public void initComponents() {
                started[0]++;
            }
        };
        controller.registerConfigReceiver(Screen.app());

        configStatus(true);                         // no config data yet
        fetch("inactive-app");
        configStatus(true);                         // isActive false
        fetch("demo-app");
        sendLocal(new Intent(BroadcastActions.CONFIG_STATUS_ACTION)); // status extra missing
        configStatus(false);
        assertEquals(0, started[0]);
        // Only a true status, with the fetched config of the active demo-app, starts the screen,
        // and it does so once.
        configStatus(true);
        assertEquals(1, started[0]);
    }

    @Test
    public void failedFetchIsRetriedOnTheNextNetworkNotice() throws Exception {
        BaseScreenController controller = Screen.initialize("unknown-app", new BelsarioAppAdapter());
        watchConfigStatus();

        // Dropping and restoring Wi-Fi triggers a fetch, which fails for unknown-app and
        // broadcasts false.
        wifiDown();
        Screen.wifiUp();
        Screen.waitFor(() -> configStatuses.size() == 1);
        // A network-available notice retries the failed fetch, which fails again, so the
        // controller never initializes.
        networkNotice(true);
        Screen.waitFor(() -> configStatuses.size() == 2);
        assertEquals(List.of(false, false), configStatuses);
        assertFalse(controller.isInitialized());
    }

    @Test
    public void successfulFetchIsNotRepeated() throws Exception {
        Screen.initialize("demo-app", new BelsarioAppAdapter());
        watchConfigStatus();

        // With demo-app's config already fetched, neither Wi-Fi returning nor a network notice
        // produces another status broadcast.
        wifiDown();
        Screen.wifiUp();
        networkNotice(true);
        // Waits for the background work, so any repeated fetch would have broadcast by now.
        drainBackground();
        assertEquals(List.of(), configStatuses);
    }

    @Test
    public void fetchReportsErrorsAndTheConfigsMode() throws Exception {
        // unknown-app gets an HTTP status error from the backend.
        assertEquals(ConfigManager.ERROR_HTTP_STATUS, ((BelsarioError) fetch("unknown-app")).getCode());
        String backend = System.getProperty(URLMode.BASE_URL_PROPERTY);
        // Port 0 binds a free port, and closing the socket leaves nothing listening there, so the
        // fetch gets no connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(URLMode.BASE_URL_PROPERTY, "http://localhost:" + socket.getLocalPort());
        }
        try {
            assertEquals(ConfigManager.ERROR_NO_CONNECTION, ((BelsarioError) fetch("demo-app")).getCode());
        } finally {
            // Restores the backend URL for the fetches that follow.
            System.setProperty(URLMode.BASE_URL_PROPERTY, backend);
        }
        assertEquals(SDKMode.DISABLED, fetch("inactive-app"));
        assertEquals(SDKMode.ENABLED, fetch("demo-app"));
        // The stored JSON holds the last fetch, demo-app's, with isActive true.
        assertTrue(ConfigManager.getInstance().getJson().getJSONObject("data").getBoolean("isActive"));
    }

    @Test
    public void addressesAreUnknownUntilFetched() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        config.initWithoutFetch(Screen.app(), "demo-app", false, false, URLMode.PRODUCTION);
        // Before any address fetch, both getters throw.
        assertThrows(ConfigDBException.class, config::getIPv6Address);
        assertThrows(ConfigDBException.class, config::getExternalIPV4Address);

        config.fetchIPv6Address();
        drainBackground();
        assertEquals("127.0.0.1", config.getExternalIPV4Address());
        // The backend sees a loopback IPv4 caller and answers an empty IPv6 address.
        assertThrows(ConfigDBException.class, config::getIPv6Address);
    }

    /** Points ConfigManager at appId, fetches, and returns the SDKMode or the BelsarioError. */
    private static Object fetch(String appId) {
        ConfigManager.getInstance().initWithoutFetch(Screen.app(), appId, false, false, URLMode.PRODUCTION);
        // A holder array, because the callback can only write to an effectively final variable.
        Object[] result = {null};
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode mode) {
                result[0] = mode;
            }

            @Override
            public void onFailure(BelsarioError error) {
                result[0] = error;
            }
        });
        // Blocks the test until one of the two callbacks has run.
        Screen.waitFor(() -> result[0] != null);
        return result[0];
    }

    private void watchConfigStatus() {
        LocalBroadcastManager.getInstance(Screen.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default is true, so a broadcast that lacks the extra is recorded as true.
                configStatuses.add(intent.getBooleanExtra(BroadcastActions.CONFIG_STATUS_EXTRA, true));
            }
        }, new IntentFilter(BroadcastActions.CONFIG_STATUS_ACTION));
    }

    private static void configStatus(boolean status) {
        sendLocal(new Intent(BroadcastActions.CONFIG_STATUS_ACTION).putExtra(BroadcastActions.CONFIG_STATUS_EXTRA, status));
    }

    private static void networkNotice(boolean available) {
        sendLocal(new Intent(BroadcastActions.NETWORK_STATUS_ACTION).putExtra(BroadcastActions.NETWORK_STATUS_EXTRA, available));
    }

    private static void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(Screen.app()).sendBroadcast(intent);
        // Idles so that receivers of the local broadcast run before the caller continues.
        Screen.idle();
    }

    private static void wifiDown() {
        ConnectivityManager cm = (ConnectivityManager) Screen.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network, then sends the system connectivity broadcast so that
        // listeners see Wi-Fi gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screen.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screen.idle();
    }

    /** Waits for the work queued on the SDK's one background thread, then delivers its results. */
    private static void drainBackground() throws Exception {
        // Queues an empty task behind the earlier ones; get returns once it has run, and so after
        // them.
        AsyncManager.runInBackground(() -> { }).get();
        Screen.idle();
    }
}
