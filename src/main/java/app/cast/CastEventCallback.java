/*
 * Turns Cast receiver sender connect and disconnect events into JSON objects and hands them to a
 * ReceiverListener, while a stop-application event is only logged. Both handlers build the same
 * fields: sender id, user agent, and the credential type and value when the sender's launch
 * request carried credentials. The disconnect handler also adds the disconnect reason. A copy
 * without the credential value is logged, and the listener receives the full object. Connect
 * events go to onEventReceived and disconnect events go to onDataReceived.
 */
package app.cast;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.android.gms.cast.CredentialsData;
import com.google.android.gms.cast.tv.CastLaunchRequest;
import com.google.android.gms.cast.tv.CastReceiverContext;
import com.google.android.gms.cast.tv.SenderDisconnectedEventInfo;
import com.google.android.gms.cast.tv.SenderInfo;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ReceiverListener;
import tv.belsario.utils.Logger;

@SuppressLint("LongLogTag")
public class CastEventCallback extends CastReceiverContext.EventCallback {

    public static final String LOG_TAG = "VZBSDK_ATVEventCallbackImpl";

    /**
     * May be null, so each handler checks it before calling.
     */
    public final ReceiverListener listener;

    public CastEventCallback(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSenderConnected(final SenderInfo senderInfo) {
        Log.i(LOG_TAG, "onSenderConnected " + senderInfo.getSenderId());

        if (listener != null) {
            JSONObject senderData = new JSONObject();
            try {
                senderData.put("senderId", senderInfo.getSenderId());
                senderData.put("userAgent", senderInfo.getUserAgent());
                // A sender that joined a running session has no launch request, so no credentials.
                CastLaunchRequest launchRequest = senderInfo.getCastLaunchRequest();
                CredentialsData credentialsData = launchRequest != null ? launchRequest.getCredentialsData() : null;
                // Both credential keys are added together or not at all, so consumers must treat
                // them as optional.
                if (credentialsData != null) {
                    senderData.put("credentialsType", credentialsData.getCredentialsType());
                    senderData.put("credentials", credentialsData.getCredentials());
                }
                // credentials are left out of the log
                JSONObject loggable = new JSONObject(senderData.toString());
                // The copy is parsed from the serialized text, so removing the key here keeps the
                // credential value in senderData for the listener.
                loggable.remove("credentials");
                Log.v(LOG_TAG, "SenderInfo " + loggable);
            } catch (JSONException e) {
                // On failure senderData keeps whatever fields were put before the exception and is
                // still delivered below.
                Logger.e(LOG_TAG, "JSONException occurred while creating Sender data after Sender connected", e);
            }

            listener.onEventReceived(senderData);
        } else {
            Log.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onSenderDisconnected(final SenderDisconnectedEventInfo senderDisconnectedEventInfo) {
        // Unlike the connect path, the object is built and logged before the listener check, so it
        // is logged even when no listener is set.
        SenderInfo senderInfo = senderDisconnectedEventInfo.getSenderInfo();

        Log.i(LOG_TAG, "onSenderDisconnected " + senderInfo.getSenderId());

        JSONObject senderData = new JSONObject();
        try {
            senderData.put("senderId", senderInfo.getSenderId());
            senderData.put("userAgent", senderInfo.getUserAgent());
            CastLaunchRequest launchRequest = senderInfo.getCastLaunchRequest();
            CredentialsData credentialsData = launchRequest != null ? launchRequest.getCredentialsData() : null;
            if (credentialsData != null) {
                senderData.put("credentialsType", credentialsData.getCredentialsType());
                senderData.put("credentials", credentialsData.getCredentials());
            }
            // The reason is added after the credential fields, so a JSON failure on credentials
            // leaves it out.
            senderData.put("disconnectionReason", senderDisconnectedEventInfo.getDisconnectReason());
            // credentials are left out of the log
            JSONObject loggable = new JSONObject(senderData.toString());
            loggable.remove("credentials");
            Log.v(LOG_TAG, "SenderInfo " + loggable);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "JSONException occurred while creating Sender data after Sender disconnected", e);
        }

        if (listener != null) {
            // Disconnects use onDataReceived, while connects use onEventReceived, so a listener
            // must implement both to see both kinds of event.
            listener.onDataReceived(senderData);
        } else {
            Logger.w(LOG_TAG, "SenderConnectionCallback is null");
        }
    }

    @Override
    public void onStopApplication() {
        // Nothing is forwarded to the listener for this event.
        Log.i(LOG_TAG, "onStopApplication");
    }
}
