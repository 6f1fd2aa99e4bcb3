/*
 * Runs one screen session and checks the metrics events the backend received, read through
 * Screen.events. The test performs Screen.initialize's steps itself so it can add a custom event
 * attribute and options carrying a custom metrics attribute. It then drives a sender hello, a
 * sign-in, a player with an ad, a watched minute and an ad start. It checks the order of the first
 * four events, that every event carries a non-empty SCREEN_SDK_ID and both custom attributes, and
 * each event's own fields.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.sync.extension.VideoMetricsClient;
import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;
import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.messages.AdStatus;

/** The screen's metrics events reach the backend with the default and custom attributes. */
@RunWith(RobolectricTestRunner.class)
public class MetricsJobTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    static List<String> names() {
        try {
            // Names come in the order Screen.events gives them, which the order assertion relies
            // on.
            return Screen.events().stream().map(e -> e.optString("event")).collect(Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject attributes(String event) throws Exception {
        // Takes the first event of that name; get throws when there is none, so a missing event
        // fails the test.
        return Screen.events().stream().filter(e -> e.optString("event").equals(event)).findFirst().get()
                .getJSONObject("attributes");
    }

    @Test
    public void screenEventsReachTheBackend() throws Exception {
        // Screen.initialize's steps, with options that carry custom metrics attributes
        Screen.foregroundActivity();
        Belsario belsario = Belsario.getInstance();
        // Set before initialize, because the loop below requires even the first event,
        // SCREEN_LAUNCHED, to carry it.
        belsario.addCustomEventAttributes(new JSONObject().put("APP_ATTR", "a"));
        belsario.initialize(Screen.app(), "demo-app", new BelsarioAppAdapter(),
                new BelsarioOptions.Builder().setCustomMetricsAttributes(new JSONObject().put("OPTION_ATTR", "o")).build());
        Screen.wifiUp();
        Screen.waitFor(() -> belsario.screenController.getCore().isInitialized());

        Screen.connect("s1");
        String hello = "{\"name\":\"hello\",\"type\":\"req\",\"header\":{\"ssInfo\":{\"REMOTE_DEVICE_ID\":\"d1\"}}}";
        Screen.send("s1", hello);
        // The hello goes out twice, yet the first four names must hold exactly one
        // SCREEN_REMOTE_CONNECTED.
        Screen.send("s1", hello);
        Screen.send("s1", "{\"name\":\"event\",\"eventName\":\"tv.belsario.homesign.signin\","
                + "\"eventData\":{\"authInfo\":{\"userId\":\"u1\"}}}");
        PlayerJobsTest.Player player = new PlayerJobsTest.Player() {
            @Override
            public AdStatus getAdStatus() {
                AdStatus ad = new AdStatus();
                ad.mGUID = "ad1";
                // The player reports ad ad1 of 15000 ms, and the onAdStart call below names the
                // same id.
                ad.setDuration(15000);
                return ad;
            }
        };
        belsario.setPlayerAdapter(PlayerJobsTest.VIDEO, player);
        Screen.waitFor(() -> names().contains("SCREEN_TV_VIEW_START"));

        // a watched minute, without a minute of waiting: the test ticks the playback monitor itself
        BaseSyncReceiverClient client = belsario.screenController.getCore().syncClient;
        // Walks the delegate chain down to the VideoMetricsClient; a chain without one would end
        // in a ClassCastException.
        while (!(client instanceof VideoMetricsClient)) {
            client = ((DelegatingSyncReceiverClient) client).delegate;
        }
        VideoMetricsClient metrics = (VideoMetricsClient) client;
        // The timer is cancelled first so that its own ticks cannot run the monitor task alongside
        // the manual run.
        metrics.monitorTimer.cancel();
        // Moving lastTick back by 61000 ms makes this single run see just over a minute elapsed,
        // the 1 expected in VIDEO_ELAPSED_TIME_MIN below.
        metrics.monitorTask.lastTick -= 61000;
        metrics.monitorTask.run();
        player.getAdStatusListener().onAdStart("ad1");
        // Six events: the four in order, plus the view duration and ad view events.
        Screen.waitFor(() -> names().size() >= 6);

        List<String> names = names();
        assertEquals(List.of("SCREEN_LAUNCHED", "SCREEN_REMOTE_CONNECTED", "SCREEN_TV_SIGNIN", "SCREEN_TV_VIEW_START"),
                names.subList(0, 4));
        assertTrue(names.containsAll(List.of("SCREEN_TV_VIEW_DURATION", "SCREEN_AD_VIEW")));
        for (String name : names) {
            JSONObject attributes = attributes(name);
            assertFalse(attributes.getString("SCREEN_SDK_ID").isEmpty());
            assertEquals("a", attributes.getString("APP_ATTR"));
            assertEquals("o", attributes.getString("OPTION_ATTR"));
        }
        assertEquals("d1", attributes("SCREEN_REMOTE_CONNECTED").getJSONObject("CONNECTED_REMOTE").getString("REMOTE_DEVICE_ID"));
        assertEquals("u1", attributes("SCREEN_TV_SIGNIN").getString("USER_ID"));
        assertEquals("g1", attributes("SCREEN_TV_VIEW_START").getString("VIDEO_ID"));
        assertEquals(1, attributes("SCREEN_TV_VIEW_DURATION").getInt("VIDEO_ELAPSED_TIME_MIN"));
        assertEquals("ad1", attributes("SCREEN_AD_VIEW").getString("AD_ID"));
    }
}
