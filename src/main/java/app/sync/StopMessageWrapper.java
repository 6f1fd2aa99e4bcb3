package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.StopMessage;

/**
 * Wrapper class to convert the {@link StopMessage} to {@link VideoInfo} and vice versa.
 */
public class StopMessageWrapper extends VideoInfoMessageWrapper {


    /**
     * Creates object with {@link StopMessage}.
     *
     * @param message a reference to messages object.
     */
    public StopMessageWrapper(@NonNull StopMessage message) {
        // Only forwards the message; every conversion and track mapping is inherited unchanged
        // from the base wrapper.
        super(message);
    }
}
