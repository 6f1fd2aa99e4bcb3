/*
 * Handles a Cast load request by turning its media info and start position into a start message
 * for the sync client. It then makes the Cast media manager publish status for the loaded media.
 * The work runs inside Tasks.call. Every path returns the same request object, so the load is
 * reported as completed even when it is ignored because there is no client or no media info.
 */
package app.cast;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.media.MediaLoadCommandCallback;
import com.google.android.gms.cast.tv.media.MediaManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.sync.StartMessageWrapper;

import base.BaseSyncReceiverClient;

import message.builder.StartFactory;

import java.util.concurrent.Callable;

import tv.belsario.sync.message.StartMessage;
import tv.belsario.utils.Logger;

@SuppressLint("LongLogTag")
public class MediaLoadHandler extends MediaLoadCommandCallback {
    public static final String LOG_TAG = "VZBSDK_ATVMediaLoadCommandCallback";

    public final BaseSyncReceiverClient client;

    public MediaLoadHandler(BaseSyncReceiverClient client) {
        this.client = client;
    }

    @NonNull
    @Override
    public Task<MediaLoadRequestData> onLoad(@Nullable String senderId, @NonNull final MediaLoadRequestData request) {
        Log.v(LOG_TAG, "onLoad request from sender " + senderId);
        return Tasks.call(new Callable<MediaLoadRequestData>() {
            @Override
            public MediaLoadRequestData call() throws Exception {
                if (client == null) {
                    Logger.w(LOG_TAG, "Ignoring start, sync client is not set!");
                    // The request is returned unchanged, and no media status is set or broadcast
                    // on this path.
                    return request;
                }

                if (request == null || request.getMediaInfo() == null) {
                    Logger.w(LOG_TAG, "Ignoring start, invalid load request from Google Cast");
                    return request;
                }

                // The request's current time is passed as the start position, alongside the media
                // info.
                StartMessage startMsg = new StartFactory().buildFromMediaInfo(request.getMediaInfo(), request.getCurrentTime());
                client.onReceive(startMsg);
                Log.v(LOG_TAG, "Start Video with " + new StartMessageWrapper(startMsg));

                // Trigger Media Manager to broadcast media status with the load request
                MediaManager mediaManager = CastReceiverContext.getInstance().getMediaManager();
                // The load data must be stored before broadcasting, otherwise the status sent to
                // senders would not describe the new media.
                mediaManager.setDataFromLoad(request);
                mediaManager.broadcastMediaStatus();

                // The callable's result becomes the task result, handing the same request back to
                // the Cast framework.
                return request;
            }
        });
    }
}
