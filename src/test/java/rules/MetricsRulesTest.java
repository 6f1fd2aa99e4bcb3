/*
 * Checks two metrics rules. Events tracked before init are held and then sent in order with the
 * shared attributes. The playback monitor reports watched minutes through its listener. The fields
 * minutes and starts collect that listener's callbacks, and tick fakes elapsed time by moving
 * lastTick back before each run.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.sync.extension.PlaybackMonitorTask;
import metrics2.MetricsAdapter;
import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.SigninEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Async.AsyncManager;

@RunWith(RobolectricTestRunner.class)
public class MetricsRulesTest {

    /**
     * Each entry is {position, watchedMinutes, watchedMillis, reportedMinutes} from one
     * onMinuteElapsed call, in order. JUnit builds a new instance for each test, so these start
     * empty.
     */
    private final List<long[]> minutes = new ArrayList<>();
    private int starts;

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void eventsAreHeldUntilConfigThenSentInOrderWithTheAttributes() throws Exception {
        MetricsAdapter metrics = MetricsAdapter.getInstance();
        SigninEvent signin = new SigninEvent();
        signin.fromJSON(new JSONObject("{\"authInfo\":{\"userId\":\"u1\"}}"));
        // Null attributes are refused and return false.
        assertFalse(metrics.trackScreenRemoteConnected(null));
        metrics.trackScreenRemoteConnected(new JSONObject().put("REMOTE_DEVICE_ID", "d1"));
        metrics.trackScreenTVSignin(signin);
        metrics.trackScreenTVViewStart("s1", "g1", "T", 60000, false);
        // Custom attributes added before init still reach every event sent after it.
        Belsario.getInstance().addCustomEventAttributes(new JSONObject().put("T4_CUSTOM", "c1"));
        // Waiting on an empty background job gives earlier background work time to finish, so an
        // empty list shows the events were held and not merely slow.
        AsyncManager.runInBackground(() -> { }).get();
        assertEquals(List.of(), Screen.events());

        Screen.initialize("demo-app", new BelsarioAppAdapter());
        // Init releases the held events, which are then sent asynchronously, so the test polls
        // until three arrive.
        Screen.waitFor(() -> eventCount() >= 3);
        String[] names = {"SCREEN_REMOTE_CONNECTED", "SCREEN_TV_SIGNIN", "SCREEN_TV_VIEW_START"};
        for (int i = 0; i < names.length; i++) {
            JSONObject event = Screen.events().get(i);
            JSONObject attributes = event.getJSONObject("attributes");
            assertEquals(names[i], event.getString("event"));
            assertEquals("4.2.0", attributes.getString("SCREEN_SDK_VERSION"));
            assertEquals("c1", attributes.getString("T4_CUSTOM"));
        }
        // The remote's attributes arrive nested under CONNECTED_REMOTE, while the signin's
        // authInfo userId arrives flat as USER_ID.
        assertEquals("d1", Screen.events().get(0).getJSONObject("attributes")
                .getJSONObject("CONNECTED_REMOTE").getString("REMOTE_DEVICE_ID"));
        assertEquals("u1", Screen.events().get(1).getJSONObject("attributes").getString("USER_ID"));
        // Sending drains the queue of held events.
        assertTrue(metrics.pendingEvents.isEmpty());
    }

    @Test
    public void watchedMinutesAreReportedOncePerWholeMinute() {
        VideoStatus status = new VideoStatus("g1");
        status.setPosition(150000);
        PlaybackMonitorTask vod = new PlaybackMonitorTask(new VideoInfo("g1", false), listener());
        vod.run();                                  // no status yet
        vod.setVideoStatus(status);
        // The status is not yet PLAYING, so these 90 s are not counted as watched.
        tick(vod, 90000);                           // not playing: not watched
        status.mPlaybackStatus = PlaybackStatus.PLAYING;
        tick(vod, 59000);
        assertEquals(0, minutes.size());
        tick(vod, 2000);
        tick(vod, 1000);
        // 59 s of play reports nothing. One minute is reported once 61 s have passed, and the
        // further 1 s tick adds no second report.
        assertEquals(1, minutes.size());
        // watchedMinutes is 2 although about 62 s of play were ticked, while reportedMinutes is 1.
        assertEquals(List.of(150000L, 2L, 1L), List.of(minutes.get(0)[0], minutes.get(0)[1], minutes.get(0)[3]));
        // onPlaybackStarted fired once across all the playing ticks.
        assertEquals(1, starts);

        PlaybackMonitorTask live = new PlaybackMonitorTask(new VideoInfo("l1", true), listener());
        live.setVideoStatus(status);
        // 61 s in a single tick gives the live task its first minute.
        tick(live, 61000);
        long[] liveMinute = minutes.get(1);
        assertEquals(liveMinute[2], liveMinute[0]); // position = watched time
        assertEquals(1, liveMinute[1]);
    }

    private PlaybackMonitorTask.PlaybackMonitorListener listener() {
        return new PlaybackMonitorTask.PlaybackMonitorListener() {
            @Override
            public void onPlaybackStarted() {
                starts++;
            }

            @Override
            public void onMinuteElapsed(long position, long watchedMinutes, long watchedMillis, long reportedMinutes) {
                minutes.add(new long[]{position, watchedMinutes, watchedMillis, reportedMinutes});
            }
        };
    }

    /** Runs the task as if its previous tick was ms ago (it measures wall-clock time). */
    private static void tick(PlaybackMonitorTask task, long ms) {
        // Moving lastTick back avoids sleeping; run then sees ms as the time since its previous
        // tick.
        task.lastTick = System.currentTimeMillis() - ms;
        task.run();
    }

    /**
     * Any exception from Screen.events becomes an AssertionError, so the polling condition fails
     * the test and does not have to handle it.
     */
    private static int eventCount() {
        try {
            return Screen.events().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
