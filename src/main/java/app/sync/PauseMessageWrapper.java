package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.PauseMessage;

/**
 * Wrapper class to convert the {@link PauseMessage} to {@link VideoInfo} and vice versa.
 */
public class PauseMessageWrapper extends VideoInfoMessageWrapper {


    /**
     * Creates object with {@link PauseMessage}.
     *
     * @param message a reference to messages object.
     */
    public PauseMessageWrapper(@NonNull PauseMessage message) {
        // Only forwards the message; every conversion and track mapping is inherited unchanged
        // from the base wrapper.
        super(message);
    }
}
