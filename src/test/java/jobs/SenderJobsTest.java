/*
 * Runs what a connected sender can start through the SDK, using an app adapter that writes each
 * callback as a line in calls. The tests cover the app moving between foreground and background,
 * senders arriving and leaving, Cast loads and start messages, hello requests and custom events.
 * Most tests call Screen.initialize for demo-app and then act as sender s1, either through the
 * Cast receiver context or through channel messages. setUp resets the harness before each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderInfo;
import com.google.android.gms.cast.tv.media.MediaManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import metrics2.MetricsAdapter;
import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.event.BelsarioEventHandler;
import tv.belsario.screen.api.event.BelsarioEventManager;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

/** What a sender starts, and the app's foreground / background. */
@RunWith(RobolectricTestRunner.class)
public class SenderJobsTest {

    /**
     * A hello request carrying a remote device id; the hello test turns it into a response by
     * replacing req with rsp.
     */
    private static final String HELLO = "{\"name\":\"hello\",\"type\":\"req\",\"header\":{\"ssInfo\":{\"REMOTE_DEVICE_ID\":\"d1\"}}}";
    /**
     * startTimeSecs is 7, and onStart receives 7 unchanged as its position, whereas a Cast load
     * passes its 42000 ms.
     */
    private static final String START = "{\"name\":\"start\",\"GUID\":\"g2\",\"title\":\"T2\",\"startTimeSecs\":7}";

    /** The app adapter's calls, one line each, and the last video started. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by onStart so that a test can read fields that are not in the recorded line, such as the
     * LUID.
     */
    private VideoInfo started;
    private final BelsarioAppAdapter app = new BelsarioAppAdapter() {
        @Override
        public void onSendersActive() {
            calls.add("active");
        }

        @Override
        public void onSendersInactive() {
            calls.add("inactive");
        }

        @Override
        public void onStart(VideoInfo video, long position) {
            calls.add("start " + video.getGUID() + " " + video.getTitle() + " " + position);
            started = video;
        }

        @Override
        public void onEvent(CustomEvent event) {
            calls.add("event " + event.getEventType() + " " + event.getEventData());
        }
    };

    private static JSONObject lastSent() throws Exception {
        List<JSONObject> sent = Screen.sent();
        // Fails with a message, rather than an index error, when nothing has been sent.
        assertFalse("nothing sent", sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void backgroundStopsCastAndChannelAndForegroundRestartsThem() throws Exception {
        // Screen.initialize's steps, keeping the activity to move the app to the background
        ActivityController<Activity> activity = Screen.foregroundActivity();
        Belsario.getInstance().initialize(Screen.app(), "demo-app", app, new BelsarioOptions.Builder().build());
        Screen.wifiUp();
        // Checks for null first, since the Cast receiver context may not exist yet when polling
        // begins.
        Screen.waitFor(() -> CastReceiverContext.getInstance() != null && CastReceiverContext.getInstance().isStarted());
        CastReceiverContext cast = CastReceiverContext.getInstance();

        // Moving the activity to the background stops Cast, and a start message sent then reaches
        // no adapter.
        activity.pause().stop();
        Screen.idle();
        assertFalse(cast.isStarted());
        assertEquals("olleh", lastSent().getString("name"));
        Screen.send("s1", START);
        assertEquals(List.of(), calls);

        // Back in the foreground, the same Cast context starts again, and the start message is
        // handled with position 7.
        activity.start().resume();
        Screen.idle();
        assertTrue(cast.isStarted());
        Screen.send("s1", START);
        assertEquals(List.of("start g2 T2 7"), calls);
    }

    @Test
    public void firstSenderMakesSendersActiveAndLastLeavingInactive() {
        Screen.initialize("demo-app", app);
        CastReceiverContext cast = CastReceiverContext.getInstance();
        Screen.connect("s1");
        cast.connectSender(new SenderInfo("s2", "test-sender", null)); // joins a running session: no launch request
        Screen.connect("s1"); // the same sender again is counted once
        // With s2 still connected, s1 leaving does not make the senders inactive.
        cast.disconnectSender("s1", 0);
        assertEquals(List.of("active"), calls);

        // Only when s2, the last sender, leaves does inactive follow.
        cast.disconnectSender("s2", 0);
        assertEquals(List.of("active", "inactive"), calls);
    }

    @Test
    public void castLoadAndStartMessageStartTheVideo() throws Exception {
        Screen.initialize("demo-app", app);
        MediaManager media = CastReceiverContext.getInstance().getMediaManager();
        // The broadcast count is taken first so the test can show that the empty load below sends
        // none.
        int broadcasts = media.getBroadcasts().size();
        media.load("s1", new MediaLoadRequestData.Builder().build()); // no media info: ignored
        Screen.idle();
        assertEquals(List.of(), calls);
        assertEquals(broadcasts, media.getBroadcasts().size());

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Film");
        // The title comes from the metadata and the GUID and LUID from the custom data, while the
        // current time becomes the onStart position: 42000.
        MediaInfo info = new MediaInfo.Builder("https://cdn.example/g1.m3u8").setMetadata(metadata)
                .setCustomData(new JSONObject().put("guid", "g1").put("luid", "l1")).build();
        media.load("s1", new MediaLoadRequestData.Builder().setMediaInfo(info).setCurrentTime(42000).build());
        Screen.idle();
        assertEquals(List.of("start g1 Film 42000"), calls);
        assertEquals("l1", started.getLUID());
        // A handled load broadcasts to senders and keeps the very MediaInfo it was given.
        assertTrue(media.getBroadcasts().size() > broadcasts);
        assertSame(info, media.getMediaInfo());

        // A channel start after a Cast load still starts the new video.
        Screen.send("s1", START);
        assertEquals(List.of("start g1 Film 42000", "start g2 T2 7"), calls);
    }

    @Test
    public void helloRequestIsAnsweredWithTheVideoInProgress() throws Exception {
        Screen.initialize("demo-app", app);
        Screen.send("s1", HELLO);
        assertTrue(MetricsAdapter.getInstance().isLaunchedWithBelsario()); // hello within 3 s of connect
        Screen.send("s1", HELLO.replace("req", "rsp")); // a sender's response is not answered

        // With a video in progress, the next hello answer carries videoInProgress true and the
        // video's GUID.
        Belsario.getInstance().setPlayerAdapter(new VideoInfo("g7"), new BelsarioPlayerAdapter() {
            public void play() {
            }

            public void pause() {
            }

            public void seek(long positionMillis) {
            }

            public void stop(int completionCode) {
            }

            public VideoStatus getVideoStatus() {
                return null;
            }
        });
        Screen.send("s1", HELLO);

        // Collects the hellos the screen sent: two, because the rsp message got no answer.
        List<JSONObject> hellos = new ArrayList<>();
        for (JSONObject message : Screen.sent()) {
            if (message.getString("name").equals("hello")) {
                hellos.add(message);
            }
        }
        assertEquals(2, hellos.size());
        assertEquals("rsp", hellos.get(0).getString("type"));
        assertFalse(hellos.get(0).getBoolean("videoInProgress"));
        assertTrue(hellos.get(1).getBoolean("videoInProgress"));
        assertEquals("g7", hellos.get(1).getString("GUID"));
    }

    @Test
    public void customEventsGoToSendersAndToHandlerElseAppAdapter() throws Exception {
        Screen.initialize("demo-app", app);
        BelsarioEventManager events = Belsario.getInstance().getEventManager();
        // Goes to senders as a message named event, carrying eventName and eventData.
        events.sendEventWithName("promo", new JSONObject().put("id", 5));
        JSONObject event = lastSent();
        assertEquals("event", event.getString("name"));
        assertEquals("promo", event.getString("eventName"));
        assertEquals(5, event.getJSONObject("eventData").getInt("id"));

        List<String> handled = new ArrayList<>();
        BelsarioEventHandler handler = e -> handled.add(e.getEventType() + " " + e.getEventData());
        events.registerForEvent("like", handler);
        // like has a handler, so only the handler sees it; other has none and goes to the app
        // adapter's onEvent.
        Screen.send("s1", "{\"name\":\"event\",\"eventName\":\"like\",\"eventData\":{\"n\":1}}");
        Screen.send("s1", "{\"name\":\"event\",\"eventName\":\"other\",\"eventData\":{\"n\":2}}");
        events.unregisterForEvent("like", handler);
        events.unregisterForEvent("never", handler); // not registered: nothing to remove
        // After unregistering, like falls back to the app adapter.
        Screen.send("s1", "{\"name\":\"event\",\"eventName\":\"like\",\"eventData\":{\"n\":3}}");
        assertEquals(List.of("like {\"n\":1}"), handled);
        assertEquals(List.of("event other {\"n\":2}", "event like {\"n\":3}"), calls);
    }
}
