package tv.belsario.screen.api.event;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.CustomEvent;

/**
 * Receives the custom events of the types it is registered for with the event manager.
 */
public interface BelsarioEventHandler {

    void onEvent(@NonNull CustomEvent event);
}
