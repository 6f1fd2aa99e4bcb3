package app.sync;

import androidx.annotation.NonNull;

import tv.belsario.sync.message.StartMessage;

/**
 * Wrapper class to convert the {@link StartMessage} to {@link VideoInfo} and vice versa.
 */
public class StartMessageWrapper extends VideoInfoMessageWrapper {

    /**
     * Same object as the base field, kept with its concrete type so the start time can be read
     * without a cast.
     */
    public final StartMessage startMessage;

    /**
     * Creates object with {@link StartMessage}.
     *
     * @param message a reference to messages object.
     */
    public StartMessageWrapper(@NonNull StartMessage message) {
        super(message);
        this.startMessage = message;
    }

    /**
     * Returns the start time
     *
     * @return a start time in seconds
     */
    public long getStartTime() {
        return startMessage.getStartTimeSecs();
    }
}
