/*
 * Builds a SeekMessage that carries the target position, then fills it from the given VideoInfo
 * through the base factory.
 */
package message.builder;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.SeekMessage;

public class SeekFactory extends BaseMessageFactory {

    public SeekMessage buildSeek(@NonNull VideoInfo videoInfo, long position) {
        SeekMessage message = new SeekMessage(position);
        applyVideoInfo(message, videoInfo);
        return message;
    }
}
