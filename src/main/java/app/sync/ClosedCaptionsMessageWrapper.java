package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.ClosedCaptionsMessage;

/**
 * Wrapper class to convert the {@link ClosedCaptionsMessage} to {@link VideoInfo} and vice versa.
 */
public class ClosedCaptionsMessageWrapper extends VideoInfoMessageWrapper {


    /**
     * Creates object with {@link ClosedCaptionsMessage}.
     *
     * @param message a reference to messages object.
     */
    public ClosedCaptionsMessageWrapper(@NonNull ClosedCaptionsMessage message) {
        // Adds no fields or conversions of its own; all mapping to and from VideoInfo comes from
        // the base wrapper.
        super(message);
    }
}
