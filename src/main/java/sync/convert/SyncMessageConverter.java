/*
 * Converts a SyncMessageEvent into a new CustomEvent filled from it. Null input returns null
 * without logging. Any exception thrown while filling is logged and also yields null, so callers
 * must check the result.
 */
package sync.convert;

import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.utils.Logger;

public class SyncMessageConverter {

    public static final String TAG = "VZBSDK_SyncMessageConverter";

    public static CustomEvent convertToCustomEvent(SyncMessageEvent syncMessageEvent) {
        if (syncMessageEvent != null) {
            try {
                CustomEvent customEvent = new CustomEvent();
                customEvent.fromSyncMessageEvent(syncMessageEvent);
                return customEvent;
            } catch (Exception e) {
                Logger.e(TAG, "Exception occurred while converting SyncMessageEvent to CustomEvent", e);
            }
        }
        return null;
    }
}
