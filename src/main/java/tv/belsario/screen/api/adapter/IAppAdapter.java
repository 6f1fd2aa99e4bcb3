package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;

/**
 * Use this interface to receive the app callbacks once the Senders are active
 */
public interface IAppAdapter {

    /**
     * Invoked when senders become active
     */
    void onSendersActive();

    /**
     * Invoked when senders become inactive
     */
    void onSendersInactive();

    /**
     * Used to inform the app of the video and the timestamp in the video at which
     * user started playing the video.
     *
     * @param videoInfo       Information about the video user played on P2P sender
     * @param playerPosition  Playback timestamp in milliseconds for the playback start position
     */
    void onStart(@NonNull VideoInfo videoInfo, long playerPosition);

    /**
     * Used to send the SDK and third party events to the app
     *
     * @param event Dedicated wrapper class for capturing the events and the related data
     */
    void onEvent(@NonNull CustomEvent event);

}
