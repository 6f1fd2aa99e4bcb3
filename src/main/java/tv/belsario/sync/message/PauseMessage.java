package tv.belsario.sync.message;

/**
 * Pause playback of the video.
 */
public class PauseMessage extends VideoInfoMessage {

    static final String NAME = "pause";

    public PauseMessage() {
        super(NAME);
    }
}
