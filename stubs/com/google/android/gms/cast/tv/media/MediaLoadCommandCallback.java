// Stand-in for the Cast SDK class MediaLoadCommandCallback, written for this project's build and tests.
package com.google.android.gms.cast.tv.media;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.tasks.Task;

/**
 * Handles a sender's load request; the task's result is the request as loaded.
 */
public abstract class MediaLoadCommandCallback {

    public abstract Task<MediaLoadRequestData> onLoad(@Nullable String senderId, MediaLoadRequestData request);
}
