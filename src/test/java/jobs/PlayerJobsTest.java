/*
 * Drives a video through the SDK's player adapter and checks the paths a playback command can
 * take: the Cast media manager, channel messages from sender s1, transport controls on the Cast
 * media session, and key events from the physical-remote adapter. Three Robolectric shadows share
 * the static LIVE map, which is filled as each MediaSession is built, so that a controller can
 * find its session's metadata and binder callback. Each test starts from setUp, which resets the
 * harness, empties LIVE, initializes the SDK for demo-app and connects s1. The test then installs
 * a recording Player and asserts on its call list, the statuses sent or the session's playback
 * state.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISessionCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaManager;
import com.google.android.gms.cast.tv.media.SeekRequestData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.adapter.MediaSessionCompatPlayerAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.screen.api.messages.VideoTrackInfo;

/** The player adapter, a sender's playback commands, the media session, the physical remote. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerJobsTest.Session.class, PlayerJobsTest.Controller.class, PlayerJobsTest.Controls.class})
public class PlayerJobsTest {

    /*
     * Robolectric's media service drops a controller's commands and gives controllers no metadata.
     * These three do what the platform's does: a controller's transport controls reach its session's
     * callback, and its metadata is its session's.
     */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Keyed by token identity rather than equals. It is filled in the constructor and emptied
         * in setUp, because the static map outlives each test's sessions.
         */
        static final Map<MediaSession.Token, Session> LIVE = new IdentityHashMap<>();
        @RealObject MediaSession real;
        MediaMetadata metadata;

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            // Runs the real MediaSession constructor, then registers this shadow under the token
            // that constructor set up, so controllers built from that token can find it.
            Shadow.invokeConstructor(MediaSession.class, real, ClassParameter.from(Context.class, context),
                    ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, info));
            LIVE.put(real.getSessionToken(), this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Only stores the metadata; Controller.getMetadata hands it back to the controllers of
            // this session.
            this.metadata = metadata;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController real;

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // Looks the session up by the controller's token, so a controller's metadata is
            // whatever its session last received through setMetadata.
            return Session.LIVE.get(real.getSessionToken()).metadata;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject MediaController.TransportControls real;

        /**
         * Finds the session behind these controls: first the enclosing MediaController through the
         * inner-class field this$0, then the session's binder callback stub mCbStub.
         */
        ISessionCallback session() {
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            return ReflectionHelpers.getField(Session.LIVE.get(controller.getSessionToken()).real, "mCbStub");
        }

        /**
         * Each command calls the matching method on the session's callback stub directly, with
         * caller package "app" and zero ids, so it lands on the session's callback.
         */
        @Implementation protected void play() throws RemoteException { session().onPlay("app", 0, 0); }
        @Implementation protected void pause() throws RemoteException { session().onPause("app", 0, 0); }
        @Implementation protected void seekTo(long ms) throws RemoteException { session().onSeekTo("app", 0, 0, ms); }
        @Implementation protected void rewind() throws RemoteException { session().onRewind("app", 0, 0); }
        @Implementation protected void fastForward() throws RemoteException { session().onFastForward("app", 0, 0); }
        @Implementation protected void stop() throws RemoteException { session().onStop("app", 0, 0); }
    }

    /**
     * A player that records the SDK's calls; its status has a position (moved by seeking) and a
     * duration but no playback state, which the SDK's sanitizer makes PLAYING.
     */
    static class Player extends BelsarioPlayerAdapter {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts at 10000 ms, and seek moves it, so later statuses and the session's position
         * follow the last seek.
         */
        int position = 10000;

        public void play() { calls.add("play"); }
        public void pause() { calls.add("pause"); }
        /**
         * Records the call and also moves position, which is what lets rewind and fast-forward be
         * traced from one seek to the next.
         */
        public void seek(long ms) { calls.add("seek " + ms); position = (int) ms; }
        public void stop(int code) { calls.add("stop " + code); }
        public void onSelectActiveTrackInfo(VideoTrackInfo t) { calls.add("track " + t.getId() + " " + t.getLanguage()); }

        /**
         * Builds a new status on each call, so callers see the current position; the duration
         * stays fixed at 600000 ms.
         */
        public VideoStatus getVideoStatus() {
            VideoStatus s = new VideoStatus();
            s.setPosition(position);
            s.setDuration(600000);
            return s;
        }
    }

    // The one video the player tests play, with GUID g1 and an empty image URL.
    static final VideoInfo VIDEO = new VideoInfo("g1", "Title", "Sub", "", "http://v/1", false);

    @Before
    public void setUp() throws Exception {
        Screen.reset();
        // The harness is reset before LIVE is cleared, so sessions from an earlier test cannot
        // answer controllers built in this one.
        Session.LIVE.clear();
        Screen.initialize("demo-app", new BelsarioAppAdapter());
        // s1 is the sender that the Cast and channel commands below come from.
        Screen.connect("s1");
    }

    static List<JSONObject> statuses() throws Exception {
        // Keeps only the messages named status, in send order, out of everything the screen has
        // sent.
        return Screen.sent().stream().filter(m -> m.optString("name").equals("status")).collect(Collectors.toList());
    }

    static MediaManager media() {
        return CastReceiverContext.getInstance().getMediaManager();
    }

    static PlaybackStateCompat sessionState() {
        // Builds a fresh compat controller on the Cast session's token each time, so the state
        // read is current. It needs setPlayerAdapter to have given the session a token.
        return new MediaControllerCompat(Screen.app(), media().getSessionCompatToken()).getPlaybackState();
    }

    @Test
    public void playerStatusIsSentAndMirroredUntilReset() throws Exception {
        Player player = new Player();
        // An adapter without a video, or a video without an adapter, is not taken up: no Cast
        // session token appears until both are given.
        Belsario.getInstance().setPlayerAdapter(null, player);
        Belsario.getInstance().setPlayerAdapter(VIDEO, null);
        assertNull(media().getSessionCompatToken());

        Belsario.getInstance().setPlayerAdapter(VIDEO, player);
        // The session state arrives asynchronously, so the test waits for PLAYING before reading
        // statuses.
        Screen.waitFor(() -> sessionState().getState() == PlaybackStateCompat.STATE_PLAYING);
        JSONObject status = statuses().get(0);
        assertEquals("g1", status.getString("GUID"));
        assertEquals("PLAYING", status.getString("videoStatus"));
        // Position and duration come straight from Player.getVideoStatus: 10000 and 600000.
        assertEquals(10000, status.getLong("videoPosition"));
        assertEquals(600000, status.getLong("videoDuration"));
        assertEquals(10000, sessionState().getPosition());

        // The reset sends one last status marked INTERRUPTED and drops the Cast session token.
        Belsario.getInstance().resetPlayerAdapter();
        List<JSONObject> sent = statuses();
        assertEquals("INTERRUPTED", sent.get(sent.size() - 1).getString("videoStatus"));
        assertNull(media().getSessionCompatToken());
        // Waiting a second, idling and then comparing counts checks that no status is sent after
        // the reset.
        Thread.sleep(1000);
        Screen.idle();
        assertEquals(sent.size(), statuses().size());
    }

    @Test
    public void senderCommandsReachThePlayer() throws Exception {
        Player player = new Player();
        Belsario.getInstance().setPlayerAdapter(VIDEO, player);
        MediaManager media = media();
        media.play("s1");
        media.pause("s1");
        media.seek("s1", new SeekRequestData(30000L, 0, null));
        // A seek with a null position reaches the player as seek 0.
        media.seek("s1", new SeekRequestData(null, 0, null));
        // stop reaches the player with completion code 101, and the channel's stop message below
        // yields the same code.
        media.stop("s1");
        // Selecting a text track passes the track's id and language to onSelectActiveTrackInfo.
        media.selectTracksByType("s1", MediaTrack.TYPE_TEXT,
                List.of(new MediaTrack.Builder(7, MediaTrack.TYPE_TEXT).setLanguage("fr").build()));
        // Cast commands are delivered on the main looper, so the calls are checked only after
        // idling.
        Screen.idle();
        assertEquals(List.of("play", "pause", "seek 30000", "seek 0", "stop 101", "track 7 fr"), player.calls);

        player.calls.clear();
        Screen.send("s1", "{\"name\":\"play\",\"GUID\":\"g1\"}");
        Screen.send("s1", "{\"name\":\"pause\",\"GUID\":\"g1\"}");
        Screen.send("s1", "{\"name\":\"seek\",\"GUID\":\"g1\",\"seekTime\":45000}");
        Screen.send("s1", "{\"name\":\"stop\",\"GUID\":\"g1\",\"param\":\"stop_by_user\"}");
        // The string trackId 8 picks the track with id 8 out of the tracks array, and
        // getActiveTrackInfo then reports that track.
        Screen.send("s1", "{\"name\":\"closed_captions\",\"GUID\":\"g1\",\"trackId\":\"8\","
                + "\"tracks\":[{\"id\":8,\"type\":1,\"language\":\"de\"}]}");
        assertEquals(List.of("play", "pause", "seek 45000", "stop 101", "track 8 de"), player.calls);
        assertEquals(8, player.getActiveTrackInfo().getId());
    }

    @Test
    public void sessionTransportControlsReachThePlayer() throws Exception {
        Player player = new Player();
        Belsario.getInstance().setPlayerAdapter(VIDEO, player);
        // Waits for PLAYING so that the session and its token exist before the controls are built
        // on it.
        Screen.waitFor(() -> sessionState().getState() == PlaybackStateCompat.STATE_PLAYING);
        MediaControllerCompat.TransportControls controls =
                new MediaControllerCompat(Screen.app(), media().getSessionCompatToken()).getTransportControls();
        controls.play();
        controls.pause();
        controls.seekTo(5000);
        // Each seek is waited on through the session's position, because rewind and fast-forward
        // step from the position the player last reported.
        Screen.waitFor(() -> sessionState().getPosition() == 5000);
        // Traced from the expected calls, rewind takes 5000 to 1000, and fast-forward takes 1000
        // to 11000, a step of 10000 ms ahead.
        controls.rewind();
        Screen.waitFor(() -> sessionState().getPosition() == 1000);
        controls.fastForward();
        Screen.idle();
        controls.stop();
        Screen.idle();
        assertEquals(List.of("play", "pause", "seek 5000", "seek 1000", "seek 11000", "stop 101"), player.calls);
    }

    @Test
    public void videoWithoutImageOrKnownDurationFastForwardsAhead() {
        Player player = new Player() {
            public VideoStatus getVideoStatus() {
                return null; // no status yet, so no duration
            }
        };
        // The video's image URL is null rather than empty.
        Belsario.getInstance().setPlayerAdapter(new VideoInfo("g1", "Title", "Sub", null, "http://v/1", false), player);
        // The controls are built straight after setPlayerAdapter, which has already given the
        // session its token.
        new MediaControllerCompat(Screen.app(), media().getSessionCompatToken()).getTransportControls().fastForward();
        Screen.idle();
        // With neither position nor duration known, fast-forward still yields a seek, to 10000.
        assertEquals(List.of("seek 10000"), player.calls);
    }

    @Test
    public void statusOfAnotherVideoIsNotSent() throws Exception {
        // A one-element array lets the anonymous Player read the LUID that the test changes later.
        String[] playing = {"l1"};
        Player player = new Player() {
            public VideoStatus getVideoStatus() {
                VideoStatus s = super.getVideoStatus();
                // Each status carries the LUID of the video the player says it is playing.
                s.mLUID = playing[0];
                return s;
            }
        };
        // The video has LUID l1 and an empty GUID; statuses whose LUID differs from l1 are the
        // ones expected to be held back.
        VideoInfo video = new VideoInfo("");
        video.setLUID("l1");
        Belsario.getInstance().setPlayerAdapter(video, player);
        Screen.waitFor(() -> sessionState().getState() == PlaybackStateCompat.STATE_PLAYING);
        playing[0] = "l2"; // the player has moved on to another video
        int sent = statuses().size();
        // Waits 1.6 s while the player reports l2, then checks that the status count has not
        // moved.
        Thread.sleep(1600);
        Screen.idle();
        assertEquals(sent, statuses().size());
    }

    @Test
    public void appSessionIsSharedWithCastAndDrivenBySender() throws Exception {
        List<String> heard = new ArrayList<>();
        // The app's own session, with a callback that records play and pause.
        MediaSessionCompat session = new MediaSessionCompat(Screen.app(), "app");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                heard.add("play");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });
        session.setActive(true);
        // Wrapped in MediaSessionCompatPlayerAdapter, the app session's token becomes the Cast
        // session token, as the next assert checks.
        Belsario.getInstance().setPlayerAdapter(VIDEO, new MediaSessionCompatPlayerAdapter(session));
        assertEquals(session.getSessionToken(), media().getSessionCompatToken());

        // A Cast play and a channel pause both end up on the app's session callback.
        media().play("s1");
        Screen.send("s1", "{\"name\":\"pause\",\"GUID\":\"g1\"}");
        Screen.idle();
        assertEquals(List.of("play", "pause"), heard);

        // The reset detaches Cast from the session but leaves the session active; the session
        // stays the app's to release.
        Belsario.getInstance().resetPlayerAdapter();
        assertNull(media().getSessionCompatToken());
        assertTrue(session.isActive());
    }

    /** An activity that records the key events dispatched on it. */
    public static class KeyActivity extends Activity {
        final List<Integer> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Returns true so that each event counts as handled.
            keys.add(event.getKeyCode());
            return true;
        }
    }

    @Test
    public void physicalRemoteSendsKeysToTheVisibleActivity() {
        // setup drives the activity to resumed, making it the visible one that the remote sends
        // keys to.
        ActivityController<KeyActivity> activity = Robolectric.buildActivity(KeyActivity.class).setup();
        // Only seek, stop and getVideoStatus are given here; play, pause and skipNext are
        // PhysicalRemoteAdapter's own.
        PhysicalRemoteAdapter remote = new PhysicalRemoteAdapter() {
            public void seek(long ms) { }
            public void stop(int code) { }
            public VideoStatus getVideoStatus() { return null; }
        };
        Belsario.getInstance().setPlayerAdapter(VIDEO, remote);
        Screen.send("s1", "{\"name\":\"play\",\"GUID\":\"g1\"}");
        Screen.send("s1", "{\"name\":\"pause\",\"GUID\":\"g1\"}");
        remote.skipNext();
        Screen.idle();
        List<Integer> keys = activity.get().keys;
        // Play and pause both map to the single play/pause key, and skipNext maps to fast-forward.
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), keys);

        // Once the activity is paused and stopped, a later play dispatches no key, so the count
        // stays at 3.
        activity.pause().stop();
        remote.play();
        Screen.idle();
        assertEquals(3, keys.size());
    }
}
