/*
 * Builds a PlayMessage by creating an empty message and filling it from the given VideoInfo
 * through the base factory.
 */
package message.builder;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.PlayMessage;

public class PlayFactory extends BaseMessageFactory {

    public PlayMessage buildPlay(@NonNull VideoInfo videoInfo) {
        PlayMessage message = new PlayMessage();
        applyVideoInfo(message,videoInfo);
        return message;
    }

}
