/*
 * Chooses the sanitizer for a video by VideoInfo.isLive(). Every call returns a fresh instance
 * with fresh per-video state.
 */
package sanitizer;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;

public class VideoSanitizerFactory {

    public static VideoSanitizer create(@NonNull VideoInfo videoContent) {
        VideoSanitizer videoSanitizer;
        if (videoContent.isLive()) {
            videoSanitizer = new LiveVideoSanitizer();
        }
        else {
            videoSanitizer = new VodVideoSanitizer();
        }

        return videoSanitizer;
    }
}
