package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.PlayMessage;

/**
 * Wrapper class to convert the {@link PlayMessage} to {@link VideoInfo} and vice versa.
 */
public class PlayMessageWrapper extends VideoInfoMessageWrapper {


    /**
     * Creates object with {@link PlayMessage}.
     *
     * @param message a reference to messages object.
     */
    public PlayMessageWrapper(@NonNull PlayMessage message) {
        // Only forwards the message; every conversion and track mapping is inherited unchanged
        // from the base wrapper.
        super(message);
    }
}
