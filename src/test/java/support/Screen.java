package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.tv.CastLaunchRequest;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.constants.BroadcastActions;
import app.sync.extension.VideoMetricsClient;
import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;
import video.VideoStatusMonitorExtension;
import metrics2.MetricsAdapter;
import screen.base.BaseScreenController;
import standin.backend.BackendServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.URLMode;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Test support: the backend stand-in, fresh SDK singletons for each test, the platform's
 * connectivity broadcast, and the sender's side of the Cast stand-in.
 */
public final class Screen {

    public static final String NAMESPACE = SyncChannelConfigFactory.CAST_NAMESPACE;

    private static BackendServer backend;
    private static int eventsSeen;

    private Screen() {
    }

    /** Call first in each test: starts the backend once and gives the SDK fresh singletons. */
    public static BackendServer reset() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0, Paths.get("stubs/standin/backend/apps"));
        }
        System.setProperty(URLMode.BASE_URL_PROPERTY, backend.getBaseUrl());
        stopPreviousScreen();
        eventsSeen = backend.getEvents().size();
        clearStatic(Belsario.class, "instance");
        clearStatic(MetricsAdapter.class, "instance");
        clearStatic(ConfigManager.class, "instance");
        clearStatic(AppStateMonitor.class, "instance");
        clearStatic(AndroidCacheAdvertisingIdClient.class, "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        CastReceiverContext.resetInstance();
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An activity in the foreground, followed by the SDK's app-state monitor. */
    public static ActivityController<Activity> foregroundActivity() {
        AppStateMonitor.getInstance().init(app());
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** Wi-Fi becomes the active network and the platform says so. */
    public static void wifiUp() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * The app in the foreground initializes the SDK with appId, Wi-Fi comes up, and the config is
     * fetched from the backend; returns the screen controller once the config has been handled.
     */
    public static BaseScreenController initialize(String appId, BelsarioAppAdapter appAdapter) {
        foregroundActivity();
        Belsario.getInstance().initialize(app(), appId, appAdapter, new BelsarioOptions.Builder().build());
        final boolean[] configHandled = {false};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                configHandled[0] = true;
            }
        }, new IntentFilter(BroadcastActions.CONFIG_STATUS_ACTION));
        wifiUp();
        waitFor(() -> configHandled[0]);
        return Belsario.getInstance().screenController.getCore();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** A sender connects to the receiver. */
    public static void connect(String senderId) {
        CastReceiverContext.getInstance().connectSender(new SenderInfo(senderId, "test-sender", new CastLaunchRequest(null)));
        idle();
    }

    /** A sender sends a sync message on the namespace. */
    public static void send(String senderId, String json) {
        CastReceiverContext.getInstance().receiveMessage(NAMESPACE, senderId, json);
        idle();
    }

    /** The sync messages sent to the senders so far, parsed. */
    public static List<JSONObject> sent() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (CastReceiverContext.SentMessage message : CastReceiverContext.getInstance().getSentMessages()) {
            messages.add(new JSONObject(message.message));
        }
        return messages;
    }

    /** The events the backend took in this test, parsed. */
    public static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        List<String> bodies = backend.getEvents();
        for (String body : bodies.subList(eventsSeen, bodies.size())) {
            events.add(new JSONObject(body));
        }
        return events;
    }

    /** Stops the timers and the channel of the previous test's screen, so that nothing of it leaks into this test. */
    private static void stopPreviousScreen() {
        BaseScreenController core = Belsario.instance != null ? Belsario.instance.screenController.getCore() : null;
        if (core == null || core.syncClient == null) {
            return;
        }
        for (BaseSyncReceiverClient client = core.syncClient; client instanceof DelegatingSyncReceiverClient;
             client = ((DelegatingSyncReceiverClient) client).delegate) {
            if (client instanceof VideoStatusMonitorExtension) {
                ((VideoStatusMonitorExtension) client).stopMonitoring();
            } else if (client instanceof VideoMetricsClient) {
                ((VideoMetricsClient) client).stopMonitoring();
            }
        }
        core.syncClient.disconnect();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
