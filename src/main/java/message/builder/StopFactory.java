/*
 * Builds a StopMessage, sets the caller's param string on it and then copies in the given
 * VideoInfo through the base factory.
 */
package message.builder;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StopMessage;

public class StopFactory extends BaseMessageFactory {

    public StopMessage buildStop(@NonNull VideoInfo videoInfo, String param) {
        StopMessage message = new StopMessage();
        message.setParam(param);
        applyVideoInfo(message, videoInfo);
        return message;
    }

}
