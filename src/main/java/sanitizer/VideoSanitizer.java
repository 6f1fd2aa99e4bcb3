/*
 * Declares the sanitize contract: an implementation edits the status in place, and false means
 * drop it.
 */
package sanitizer;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Sanitizes video status updates
 */
public interface VideoSanitizer {
    String TAG = "VZBSDK_VideoSanitizer";

    boolean sanitize(@NonNull VideoStatus v, boolean isInAdMode, boolean isBufferEvent);
}
