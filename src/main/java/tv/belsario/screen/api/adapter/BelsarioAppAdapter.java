/*
 * Default IAppAdapter whose callbacks only log at info level; a subclass can override the ones it
 * needs.
 */
package tv.belsario.screen.api.adapter;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.utils.Logger;

public class BelsarioAppAdapter implements IAppAdapter {

    private static final String LOG_TAG = "VZBSDK_AppAdapter";

    @Override
    public void onSendersActive() {
        Logger.i(LOG_TAG, "onSendersActive");
    }

    @Override
    public void onSendersInactive() {
        Logger.i(LOG_TAG, "onSendersInactive");
    }

    @Override
    public void onStart(@NonNull VideoInfo videoInfo, long playerPosition) {
        // The video is logged in its short inline form together with the start position in
        // milliseconds.
        Logger.i(LOG_TAG, "Invoked onStart with video = " + videoInfo.toShortInlineString() + " at position " + playerPosition);
    }

    @Override
    public void onEvent(@NonNull CustomEvent event) {
        Logger.i(LOG_TAG, "Invoked onEvent with event = " + event);
    }

}
