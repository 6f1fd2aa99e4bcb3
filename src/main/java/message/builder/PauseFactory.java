/*
 * Builds a PauseMessage by creating an empty message and filling it from the given VideoInfo
 * through the base factory.
 */
package message.builder;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.PauseMessage;

public class PauseFactory extends BaseMessageFactory {
    public PauseMessage buildPause(@NonNull VideoInfo videoInfo) {
        PauseMessage message = new PauseMessage();
        applyVideoInfo(message, videoInfo);
        return message;
    }
}
