/*
 * Relays every incoming sync message to the wrapped base client first, then answers a hello
 * request with a hello response. sendHello builds the hello, marks it as video-in-progress while a
 * video plays, has attachVideoInfo copy the current video's details into it, then sends it and
 * logs it.
 */
package sync.hello;

import android.content.Context;

import androidx.annotation.NonNull;

import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

public class HelloResponseExtension extends DelegatingSyncReceiverClient {

    public static final String LOG_TAG = "VZBSDK_HelloResponseExtension";

    public HelloResponseExtension(
            @NonNull Context context,
            @NonNull BaseSyncReceiverClient syncClientToExtend) {
        super(context, syncClientToExtend);
    }

    @Override
    public void onReceive(SyncMessage msg) {
        // Send the message to the base receiver client
        super.onReceive(msg);

        // The class must be exactly HelloMessage, so a subclass never triggers a reply. The type
        // check ignores case, so "REQ" also counts.
        boolean shouldSendResponse = msg.getClass().equals(HelloMessage.class)
                && (msg.getType().equalsIgnoreCase("req"));

        if (shouldSendResponse) {
            // Answer a hello request with a hello of type "rsp"
            sendHello("rsp");
        }
    }

    public final void sendHello(String type) {
        HelloMessage helloMsg = new HelloMessage();
        helloMsg.setType(type);
        // When no video is playing, only the type is set before sending.
        if (isVideoPlaying()) {
            helloMsg.setVideoInProgress(true);
            attachVideoInfo(helloMsg);
        }
        send(helloMsg, null);
        Logger.d(LOG_TAG, String.format("[%s] Sent HELLO message %s", getClass().getSimpleName(), helloMsg));
    }

    public final void attachVideoInfo(HelloMessage msg) {
        // With no video info, the message still goes out flagged as video-in-progress but carries
        // no video details.
        if (getVideoInfo() == null) {
            Logger.w(LOG_TAG, "No VideoInfo found while the video is playing");
            return;
        }

        msg.setGUID(getVideoInfo().getGUID());
        msg.setVideoURL(getVideoInfo().getVideoURL());
        msg.setTitle(getVideoInfo().getTitle());
        msg.setSubTitle(getVideoInfo().getSubtitle());
        msg.setVideoDescription(getVideoInfo().getDescription());
        msg.setImageURL(getVideoInfo().getImageURL());
        msg.setIsLive(getVideoInfo().isLive());
    }

}
