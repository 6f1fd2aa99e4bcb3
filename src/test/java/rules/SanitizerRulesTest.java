/*
 * Fixes how the VOD and live sanitizers rewrite or drop a player status based on its playback
 * status, position, duration and ad flag. sanitize builds a status for g1 and runs the sanitizer,
 * which changes it in place. It returns that status, or null when the sanitizer returns false, and
 * status reads just the resulting playback status. Each sanitizer remembers earlier calls, so the
 * order of calls within a test matters.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tv.belsario.screen.api.messages.PlaybackStatus.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sanitizer.LiveVideoSanitizer;
import sanitizer.VideoSanitizer;
import sanitizer.VodVideoSanitizer;
import support.Screen;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;

@RunWith(RobolectricTestRunner.class)
public class SanitizerRulesTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void vodDropsAFirstTerminalStatusAndZombiesEverythingAfterATerminalOne() {
        VodVideoSanitizer vod = new VodVideoSanitizer();
        // Terminal statuses that arrive before any PLAYING are dropped.
        assertNull(sanitize(vod, INTERRUPTED, 1000, 60000, false));
        assertNull(sanitize(vod, FINISHED, 1000, 60000, false));
        assertEquals(PLAYING, status(vod, PLAYING, 10000, 60000, false));
        // 20 s + 15 s is short of the end: a real interruption
        assertEquals(INTERRUPTED, status(vod, INTERRUPTED, 20000, 60000, false));
        // Once a terminal status has passed, every later status becomes ZOMBIED, whatever it says.
        assertEquals(ZOMBIED, status(vod, PLAYING, 21000, 60000, false));
        assertEquals(ZOMBIED, status(vod, PAUSED_BY_USER, 21000, 60000, false));
    }

    @Test
    public void vodReportsFinishedNearTheEnd() {
        VodVideoSanitizer vod = new VodVideoSanitizer();
        assertEquals(PLAYING, status(vod, PLAYING, 57999, 60000, false));
        // From 2000 ms before the end, a playing status is reported as FINISHED; at 57999 it is
        // still PLAYING.
        assertEquals(FINISHED, status(vod, PLAYING, 58000, 60000, false));

        VodVideoSanitizer interrupted = new VodVideoSanitizer();
        status(interrupted, PLAYING, 10000, 60000, false);
        // 45000 + 15000 reaches the 60000 end, so this interruption is reported as FINISHED.
        assertEquals(FINISHED, status(interrupted, INTERRUPTED, 45000, 60000, false));

        VodVideoSanitizer failed = new VodVideoSanitizer();
        status(failed, PLAYING, 10000, 60000, false);
        // FAILED one ms short of that mark stays FAILED.
        assertEquals(FAILED, status(failed, FAILED, 44999, 60000, false));
    }

    @Test
    public void vodRewritesUnknownPositionsAdsPausesAndStalls() {
        VodVideoSanitizer vod = new VodVideoSanitizer();
        // A zero position and zero duration count as unknown, which gives LOADING.
        assertEquals(LOADING, status(vod, PLAYING, 0, 0, false));
        // a position past the duration is as good as unknown
        assertEquals(LOADING, status(vod, PLAYING, 5000, 3000, false));
        // The ad flag wins over an unknown position.
        assertEquals(PAUSED_BY_AD, status(vod, PLAYING, 0, 0, true));
        // UNKNOWN with a valid position becomes PLAYING, and PAUSED_BY_UNKNOWN below becomes
        // PAUSED_BY_USER.
        assertEquals(PLAYING, status(vod, UNKNOWN, 5000, 60000, false));
        assertEquals(PAUSED_BY_AD, status(vod, PLAYING, 6000, 60000, true));
        assertEquals(PAUSED_BY_USER, status(vod, PAUSED_BY_UNKNOWN, 7000, 60000, false));
        // the player gives no position: the last one is kept, and after 3 s it is a stall
        assertEquals(PLAYING, status(vod, PLAYING, 0, 0, false));
        // Moves the time of the last position 3.1 s into the past, beyond the 3 s limit, without
        // waiting.
        vod.lastPositionTime -= 3100;
        VideoStatus stalled = sanitize(vod, PLAYING, 0, 0, false);
        assertEquals(BUFFERING, stalled.mPlaybackStatus);
        // The stalled status gets the last known position and duration, 7000 of 60000, from the
        // earlier call.
        assertEquals(7000, stalled.getPosition());
        assertEquals(60000, stalled.getDuration());
        // the same position again after 3 s is a stall too
        assertEquals(PLAYING, status(vod, PLAYING, 8000, 60000, false));
        vod.lastPositionTime -= 3100;
        assertEquals(BUFFERING, status(vod, PLAYING, 8000, 60000, false));
    }

    @Test
    public void liveHidesPositionAndLoadsUntilFirstPlaying() {
        LiveVideoSanitizer live = new LiveVideoSanitizer();
        // Terminal statuses before any PLAYING are dropped here too.
        assertNull(sanitize(live, FINISHED, 0, 0, false));
        assertNull(sanitize(live, INTERRUPTED, 0, 0, false));
        // Before the first PLAYING, BUFFERING is reported as LOADING.
        assertEquals(LOADING, status(live, BUFFERING, 0, 0, false));
        VideoStatus playing = sanitize(live, UNKNOWN, 5000, 60000, false);
        assertEquals(PLAYING, playing.mPlaybackStatus);
        assertEquals(0, playing.getPosition());
        // Live statuses are sent with position and duration set to 0.
        assertEquals(0, playing.getDuration());
        assertEquals(BUFFERING, status(live, BUFFERING, 6000, 0, false));
        assertEquals(PAUSED_BY_AD, status(live, PLAYING, 7000, 0, true));
        assertEquals(PAUSED_BY_USER, status(live, PAUSED_BY_UNKNOWN, 8000, 0, false));
        // INTERRUPTED passes through unchanged for live, with no near-the-end rule, and the status
        // after it is ZOMBIED.
        assertEquals(INTERRUPTED, status(live, INTERRUPTED, 9000, 0, false));
        assertEquals(ZOMBIED, status(live, PLAYING, 10000, 0, false));
    }

    /** The sanitized status, or null when the sanitizer drops it. */
    private static VideoStatus sanitize(VideoSanitizer sanitizer, PlaybackStatus playback, int position,
                                        int duration, boolean inAd) {
        VideoStatus status = new VideoStatus("g1");
        status.mPlaybackStatus = playback;
        status.setPosition(position);
        status.setDuration(duration);
        // The third argument is false in every case here.
        return sanitizer.sanitize(status, inAd, false) ? status : null;
    }

    private static PlaybackStatus status(VideoSanitizer sanitizer, PlaybackStatus playback, int position,
                                         int duration, boolean inAd) {
        return sanitize(sanitizer, playback, position, duration, inAd).mPlaybackStatus;
    }
}
