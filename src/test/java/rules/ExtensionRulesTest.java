/*
 * Runs several receiver-side extensions and the video status monitor task under Robolectric. Each
 * test builds its object directly against the app context from Screen and then feeds it statuses,
 * sync messages or media button presses. The nested Player class is a player adapter whose
 * reported status a test sets and whose stop codes it records. The helpers accepted and poll drive
 * the monitor task, hello builds hello messages, and bare supplies a receiver client with nothing
 * overridden. helloWindowMillis is static and shared by every detector, so tearDown puts it back
 * to 3000 after each test.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.MediaController;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adapter.PlayerAdapterExtension;
import app.mediasession.ProxyMediaSessionExtension;
import app.presence.PresenceExtension;
import app.sync.extension.AppLaunchDetectorExtension;
import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import metrics2.MetricsAdapter;
import support.Screen;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackStatus;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import video.VideoStatusMonitorTask;

@RunWith(RobolectricTestRunner.class)
public class ExtensionRulesTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @After
    public void tearDown() {
        // onlyTheFirstHelloWithinTheWindowMarksALaunch sets this static window to 0, and restoring
        // it here keeps later tests off that value even when that test fails before its own reset.
        AppLaunchDetectorExtension.helloWindowMillis = 3000;
    }

    @Test
    public void monitorTaskTakesStatusesOfItsVideoOnly() {
        VideoInfo video = new VideoInfo("g1");
        video.setLUID("l1");
        VideoStatusMonitorTask task = new VideoStatusMonitorTask(new Player(), video, null);
        assertTrue(accepted(task, "g1", "other", 1000));
        assertTrue(accepted(task, "other", "l1", 2000));
        assertTrue(accepted(task, "", null, 3000));
        assertFalse(accepted(task, "other", "", 4000));
        assertFalse(accepted(task, "g2", "l2", 5000));
        // The refused g2 status did not replace the stored one, which still carries g1.
        assertEquals("g1", task.getLastStatus().mGUID);
    }

    @Test
    public void monitorTaskStopsOnZombiedWithoutSending() {
        Player player = new Player();
        List<PlaybackStatus> sent = new ArrayList<>();
        // A one-element array lets the anonymous callback change a counter it captured from this
        // method, because captured locals must be effectively final.
        int[] stopped = {0};
        VideoStatusMonitorTask task = new VideoStatusMonitorTask(player, new VideoInfo("g1"),
                new VideoStatusMonitorTask.MonitorCallback() {
                    @Override
                    public void onVideoStatus(VideoStatus status, AdStatus ad, VideoTrackStatus tracks) {
                        sent.add(status.mPlaybackStatus);
                    }

                    @Override
                    public void onMonitorStopped() {
                        stopped[0]++;
                    }
                });
        poll(task, player, PlaybackStatus.PLAYING, 1000);
        poll(task, player, PlaybackStatus.INTERRUPTED, 2000);
        // INTERRUPTED is sent but does not stop the task by itself; stopping waits for the next
        // poll.
        assertEquals(0, stopped[0]);
        poll(task, player, PlaybackStatus.PLAYING, 3000);
        // The third poll reports PLAYING after a terminal status. It never reaches onVideoStatus,
        // so only the first two statuses were sent, and the same poll calls onMonitorStopped
        // exactly once.
        assertEquals(Arrays.asList(PlaybackStatus.PLAYING, PlaybackStatus.INTERRUPTED), sent);
        assertEquals(1, stopped[0]);
    }

    @Test
    public void presenceCountsSendersById() throws Exception {
        ReceiverListener[] inner = new ReceiverListener[1];
        // The inner client's connect is overridden to capture the listener that PresenceExtension
        // hands it, so the test can push events and data as if they came from the channel.
        PresenceExtension presence = new PresenceExtension(Screen.app(), new BaseSyncReceiverClient(Screen.app()) {
            @Override
            public void connect(SyncChannelConfig config, String alias, boolean ignore, ReceiverListener listener) {
                inner[0] = listener;
            }
        });
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every listener method that is called and returns
        // null, so any method can be counted without implementing the interface.
        presence.connect(null, "demo-app", false, (ReceiverListener) Proxy.newProxyInstance(
                ReceiverListener.class.getClassLoader(), new Class<?>[]{ReceiverListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        for (String id : new String[]{"s1", "s2", "s2"}) {
            inner[0].onEventReceived(new JSONObject().put("senderId", id).put("userAgent", "phone"));
        }
        // Three events from s1, s2 and s2 report senders active only once.
        assertEquals(1, Collections.frequency(calls, "onSendersActive"));
        inner[0].onDataReceived(new JSONObject().put("senderId", "s1"));
        assertEquals(0, Collections.frequency(calls, "onSendersInactive"));
        inner[0].onDataReceived(new JSONObject().put("senderId", "s2"));
        // Data from s1 alone leaves s2 counted, so inactive is reported only after s2 also goes.
        // The repeated s2 event must therefore have counted once, by id.
        assertEquals(1, Collections.frequency(calls, "onSendersInactive"));
        inner[0].onDataReceived(new JSONObject());
        // Data that carries no senderId reports inactive again.
        assertEquals(2, Collections.frequency(calls, "onSendersInactive"));
    }

    @Test
    public void onlyTheFirstHelloWithinTheWindowMarksALaunch() {
        AppLaunchDetectorExtension detector = new AppLaunchDetectorExtension(Screen.app(), bare());
        MetricsAdapter metrics = MetricsAdapter.getInstance();
        detector.connect(null, "demo-app", false, null);
        detector.onReceive(hello("rsp"));
        detector.onReceive(hello("req"));
        // A "rsp" hello followed by a "req" hello, inside the 3000 ms window, leaves the app
        // marked as launched.
        assertTrue(metrics.isLaunchedWithBelsario());
        AppLaunchDetectorExtension.helloWindowMillis = 0;
        detector.onReceive(hello("req"));
        // Dropping the window to 0 does not clear a mark already set on this connection.
        assertTrue(metrics.isLaunchedWithBelsario());

        detector.connect(null, "demo-app", false, null);
        detector.onReceive(hello("req"));
        // After a fresh connect with a 0 ms window, a hello leaves the flag false.
        assertFalse(metrics.isLaunchedWithBelsario());

        AppLaunchDetectorExtension.helloWindowMillis = 3000;
        detector.connect(null, "demo-app", false, null);
        metrics.setLaunchedWithBelsario(true);
        detector.disconnect();
        // disconnect clears the flag even when it was set directly, and a hello after disconnect
        // does not set it again.
        assertFalse(metrics.isLaunchedWithBelsario());
        detector.onReceive(hello("req"));
        assertFalse(metrics.isLaunchedWithBelsario());
    }

    @Test
    public void stopReasonsReachThePlayerAsStatusCodes() {
        PlayerAdapterExtension extension = new PlayerAdapterExtension(Screen.app(), bare());
        Player player = new Player();
        extension.setPlayerAdapter(new VideoInfo("g1"), player);
        // The params are the debug strings of the two codes, so the extension must map each string
        // back to its code. An unrecognised string and an empty string both reach the player as
        // -1.
        for (String reason : new String[]{BelsarioStatusCodes.debugString(BelsarioStatusCodes.USER_INVOKED_STOP),
                BelsarioStatusCodes.debugString(BelsarioStatusCodes.SWITCHING_VIDEO), "stop_by_cat", ""}) {
            StopMessage stop = new StopMessage();
            stop.setParam(reason);
            extension.onReceive(stop);
        }
        assertEquals(Arrays.asList(101, 102, -1, -1), player.stops);
        // -1 is the code whose debug string is "UNKNOWN".
        assertEquals("UNKNOWN", BelsarioStatusCodes.debugString(-1));
    }

    @Test
    public void mediaSessionStateFollowsTheVideoStatus() {
        ProxyMediaSessionExtension extension = new ProxyMediaSessionExtension(Screen.app(), bare());
        String[] statuses = {"PLAYING", "PAUSED_BY_USER", "PAUSED_BY_AD", "BUFFERING", "LOADING", "FINISHED",
                "ZOMBIED", "INTERRUPTED", "FAILED"};
        // The two pauses become PAUSED, BUFFERING and LOADING become BUFFERING, FINISHED, ZOMBIED
        // and INTERRUPTED become STOPPED, and FAILED becomes ERROR.
        int[] states = {PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.STATE_ERROR};
        for (int i = 0; i < statuses.length; i++) {
            VideoStatusMessage message = new VideoStatusMessage();
            message.setVideoStatus(statuses[i]);
            // The status name is the assertion message, so a failure names its own case.
            assertEquals(statuses[i], states[i], extension.mapVideoStatusToState(message));
        }
    }

    @Test
    public void rewindAndFastForwardStayInsideTheVideo() {
        ProxyMediaSessionExtension extension = new ProxyMediaSessionExtension(Screen.app(), bare());
        MediaSessionCompat session = new MediaSessionCompat(Screen.app(), "test");
        // MediaSessionCallback is an inner class, so it is built on the extension instance with
        // extension.new.
        ProxyMediaSessionExtension.MediaSessionCallback callback = extension.new MediaSessionCallback(session);
        // Robolectric's MediaController has no session behind it: the duration it reads is set on its shadow
        shadowOf((MediaController) session.getController().getMediaController()).setMetadata(
                (android.media.MediaMetadata) new MediaMetadataCompat.Builder()
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 60000).build().getMediaMetadata());
        // Rewind moves back 10 s from 30000 to 20000. From 5000 it stops at 1000 rather than going
        // below it.
        assertEquals(20000, positionAfter(session, 30000, callback::onRewind));
        assertEquals(1000, positionAfter(session, 5000, callback::onRewind));
        // Fast forward moves ahead 10 s from 30000 to 40000. From 55000 it stops at 58000, which
        // is 2000 short of the 60000 duration.
        assertEquals(40000, positionAfter(session, 30000, callback::onFastForward));
        assertEquals(58000, positionAfter(session, 55000, callback::onFastForward));
        session.release();
    }

    /**
     * Sets the session to playing at the given position with speed 1, presses the button, and then
     * reads the position back through the controller. A changed result therefore means the
     * callback wrote a new playback state to the session.
     */
    private static long positionAfter(MediaSessionCompat session, long position, Runnable press) {
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, position, 1).build());
        press.run();
        return session.getController().getPlaybackState().getPosition();
    }

    /**
     * Builds a PLAYING status with the given ids, the given position and a 60000 duration, and
     * passes it to sanitizeStatus. It counts the status as taken only when the task's last
     * position then equals that position.
     */
    private static boolean accepted(VideoStatusMonitorTask task, String guid, String luid, int position) {
        VideoStatus status = new VideoStatus();
        status.mGUID = guid;
        status.mLUID = luid;
        status.mPlaybackStatus = PlaybackStatus.PLAYING;
        status.setPosition(position);
        status.setDuration(60000);
        task.sanitizeStatus(status);
        return task.getLastStatus().getPosition() == position;
    }

    /**
     * Sets the player's status, runs one cycle of the task, and then calls Screen.idle before the
     * test reads its recorded callbacks.
     */
    private static void poll(VideoStatusMonitorTask task, Player player, PlaybackStatus playback, int position) {
        player.status.mPlaybackStatus = playback;
        player.status.setPosition(position);
        player.status.setDuration(60000);
        task.run();
        Screen.idle();
    }

    private static HelloMessage hello(String type) {
        HelloMessage hello = new HelloMessage();
        hello.setType(type);
        return hello;
    }

    /**
     * An anonymous subclass with no overrides, for extensions whose inner client the test does not
     * watch.
     */
    private static BaseSyncReceiverClient bare() {
        return new BaseSyncReceiverClient(Screen.app()) {
        };
    }

    /** Reports a set status and records the stop codes it is given. */
    private static class Player extends BelsarioPlayerAdapter {
        /**
         * The status that poll keeps changing in place and that getVideoStatus reports.
         */
        final VideoStatus status = new VideoStatus();
        final List<Integer> stops = new ArrayList<>();

        @Override
        public void play() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void seek(long positionMillis) {
        }

        @Override
        public void stop(int completionCode) {
            // Records codes in call order for the stop-reason test to compare.
            stops.add(completionCode);
        }

        @Override
        public VideoStatus getVideoStatus() {
            // Each call returns a new object rather than the field itself, so what the task holds
            // is never the object that poll changes.
            return new VideoStatus(status);
        }
    }
}
