package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.SeekMessage;

/**
 * Wrapper class to convert the {@link SeekMessage} to {@link VideoInfo} and vice versa.
 */
public class SeekMessageWrapper extends VideoInfoMessageWrapper {


    /**
     * Creates object with {@link SeekMessage}.
     *
     * @param message a reference to messages object.
     */
    public SeekMessageWrapper(@NonNull SeekMessage message) {
        // Only forwards the message; every conversion and track mapping is inherited unchanged
        // from the base wrapper.
        super(message);
    }
}
