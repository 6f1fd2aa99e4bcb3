/*
 * Connects an app to the SDK: onCreate hands over the Application and initializes the SDK with an
 * app id, an app adapter and default options. When the adapter hears onStart, it prints the video
 * and sets a new ExamplePlayer for it. The player keeps a clock-based position, which the SDK
 * reads through getVideoStatus.
 */
package example;

import android.app.Application;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * A short example app: it initializes the SDK with its app adapter, and when a sender starts a
 * video it plays it and hands its player to the SDK as the player adapter.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Belsario.getInstance().setApplication(this);
        Belsario.getInstance().initialize("demo-app", new BelsarioAppAdapter() {
            @Override
            public void onSendersActive() {
                System.out.println("app adapter: a sender is connected");
            }

            @Override
            public void onStart(VideoInfo video, long positionMs) {
                System.out.println("app adapter: start \"" + video.getTitle() + "\" at " + positionMs + " ms");
                // Each start builds a fresh player at the requested position instead of reusing an
                // earlier one.
                Belsario.getInstance().setPlayerAdapter(video, new ExamplePlayer(positionMs));
            }
        }, new BelsarioOptions.Builder().build());
    }

    /** Plays a pretend ten-minute video: its position advances while it plays. */
    public static class ExamplePlayer extends BelsarioPlayerAdapter {
        private static final int DURATION_MS = 10 * 60 * 1000;
        private long positionMs;
        private long playingSince;  // clock time when playing began, 0 while paused

        public ExamplePlayer(long startMs) {
            positionMs = startMs;
            // Starts in the playing state, so the position begins advancing as soon as the player
            // exists.
            playingSince = System.currentTimeMillis();
        }

        private long position() {
            // While playing, the position is the saved one plus the time since playingSince;
            // started at 5000 ms and read 2000 ms later, it gives 7000.
            return playingSince == 0 ? positionMs : positionMs + System.currentTimeMillis() - playingSince;
        }

        @Override
        public void play() {
            System.out.println("player adapter: play");
            // A play while already playing keeps the original start time, so a repeated play does
            // not lose elapsed time.
            if (playingSince == 0) {
                playingSince = System.currentTimeMillis();
            }
        }

        @Override
        public void pause() {
            System.out.println("player adapter: pause");
            // The elapsed time is folded into positionMs before playingSince is cleared; in the
            // other order the played time would be lost.
            positionMs = position();
            playingSince = 0;
        }

        @Override
        public void seek(long toMs) {
            System.out.println("player adapter: seek to " + toMs + " ms");
            positionMs = toMs;
            // A seek while playing restarts the clock from the new position; while paused,
            // playingSince stays 0.
            if (playingSince != 0) {
                playingSince = System.currentTimeMillis();
            }
        }

        @Override
        public void stop(int code) {
            System.out.println("player adapter: stop, code " + code);
            pause();
        }

        @Override
        public VideoStatus getVideoStatus() {
            VideoStatus status = new VideoStatus();
            status.mPlaybackStatus = playingSince == 0 ? PlaybackStatus.PAUSED_BY_USER : PlaybackStatus.PLAYING;
            status.setPosition((int) position());
            status.setDuration(DURATION_MS);
            return status;
        }
    }
}
