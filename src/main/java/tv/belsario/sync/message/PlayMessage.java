package tv.belsario.sync.message;

/**
 * Resume playback of the video.
 */
public class PlayMessage extends VideoInfoMessage {

    static final String NAME = "play";

    public PlayMessage() {
        super(NAME);
    }
}
