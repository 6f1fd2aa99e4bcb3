package tv.belsario.sync.message;

/**
 * Goodbye: sent by the screen when it disconnects ("hello" reversed).
 */
public class OllehMessage extends SyncMessage {

    static final String NAME = "olleh";

    public OllehMessage() {
        super(NAME);
    }
}
