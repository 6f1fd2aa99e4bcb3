/*
 * Drives SDK initialization through the Screen helper and checks its effects. An active config
 * builds a sync client chain ending in the Cast client and starts the Cast receiver and metrics,
 * while an inactive one leaves them unset. The tests also check that verbose SDK lines appear only
 * after enableVerboseLogging, and that the SCREEN_SDK_ID reported in SCREEN_LAUNCHED matches the
 * stored id and survives Screen.reset.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import base.BaseSyncReceiverClient;
import cast.atv.AtvSyncClient;
import extension.DelegatingSyncReceiverClient;
import metrics2.MetricsAdapter;
import screen.base.BaseScreenController;
import screen.prefs.ScreenIdStore;
import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;

/** Initialize, verbose logging, and the screen SDK id kept across launches. */
@RunWith(RobolectricTestRunner.class)
public class InitializeJobTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void activeConfigStartsTheScreen() {
        BaseScreenController controller = Screen.initialize("demo-app", new BelsarioAppAdapter());
        assertTrue(controller.isInitialized());
        // the sync client chain down to the Cast client, its channel connected
        BaseSyncReceiverClient base = ((DelegatingSyncReceiverClient) controller.syncClient).getInnermostClient();
        assertTrue(base instanceof AtvSyncClient);
        assertNotNull(base.channel);
        // started by the app-state listener's onForeground
        assertTrue(CastReceiverContext.getInstance().isStarted());
        assertTrue(MetricsAdapter.getInstance().isReady());
    }

    @Test
    public void inactiveConfigLeavesTheScreenDisabled() {
        BaseScreenController controller = Screen.initialize("inactive-app", new BelsarioAppAdapter());
        assertFalse(controller.isInitialized());
        // With the screen disabled, no sync client is built and no Cast receiver context exists.
        assertNull(controller.syncClient);
        assertNull(CastReceiverContext.getInstance());
        assertFalse(MetricsAdapter.getInstance().isReady());
    }

    @Test
    public void enableVerboseLoggingShowsTheSdkVerboseLines() throws Exception {
        // Tags that log only through the SDK's Logger (some first-commit classes call Log.v directly).
        List<String> loggerTags = List.of("VZBSDK_SyncClientFactory", "VZBSDK_BaseScreenContr");
        Screen.initialize("demo-app", new BelsarioAppAdapter());
        // Before enableVerboseLogging, none of the Logger-only tags may log at VERBOSE, since
        // Logger's level starts at DISABLED.
        assertTrue(verboseTags().stream().noneMatch(loggerTags::contains));

        // Clearing the captured log and resetting before the second run makes the check see only
        // the lines from the verbose run.
        ShadowLog.clear();
        Screen.reset();
        Belsario.getInstance().enableVerboseLogging();
        Screen.initialize("demo-app", new BelsarioAppAdapter());
        assertTrue(verboseTags().containsAll(loggerTags));
    }

    @Test
    public void screenSdkIdIsMadeOnceAndKeptAcrossLaunches() throws Exception {
        String first = launchedScreenSdkId();
        // The id in the event must equal the stored one, which ties the event to ScreenIdStore.
        assertEquals(ScreenIdStore.INSTANCE.getScreenSdkId(), first);

        Screen.reset();
        // After reset a second launch must report the same id, so the id has to be read back
        // rather than made again.
        assertEquals(first, launchedScreenSdkId());
    }

    private static Set<String> verboseTags() {
        Set<String> tags = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only VERBOSE lines with the SDK's tag prefix count; the tags go into a set, so
            // repeated lines don't matter.
            if (item.type == Log.VERBOSE && item.tag.startsWith("VZBSDK_")) {
                tags.add(item.tag);
            }
        }
        return tags;
    }

    /** Launches the screen; a hello within the launch window sends SCREEN_LAUNCHED at once. */
    private static String launchedScreenSdkId() throws Exception {
        Screen.initialize("demo-app", new BelsarioAppAdapter());
        Screen.send("s1", "{\"name\":\"hello\",\"type\":\"req\"}");
        JSONObject[] launched = new JSONObject[1];
        // The one-element array lets the lambda hand out the event it found, since a lambda cannot
        // assign a local variable.
        Screen.waitFor(() -> (launched[0] = event("SCREEN_LAUNCHED")) != null);
        return launched[0].getJSONObject("attributes").getString("SCREEN_SDK_ID");
    }

    private static JSONObject event(String name) {
        try {
            for (JSONObject event : Screen.events()) {
                // The first event with the name wins; getString throws on an event without the
                // "event" key, and that becomes an AssertionError.
                if (event.getString("event").equals(name)) {
                    return event;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
