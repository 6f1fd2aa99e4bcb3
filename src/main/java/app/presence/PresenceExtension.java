/*
 * Wraps a sync receiver client and replaces the listener given to connect with one that forwards
 * every callback unchanged while keeping a map of connected senders. An event callback adds its
 * sender, keyed by senderId with its userAgent as the value. A data callback removes the sender
 * with that senderId. Changes in the map's size drive extra notifications to the caller's
 * listener: sender-active when the first new sender fills an empty map, and sender-inactive
 * whenever a data callback leaves the map empty. Direct sender-active and sender-inactive
 * callbacks from the wrapped client are also forwarded as they arrive.
 */
package app.presence;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseSyncReceiverClient;
import callback.ReceiverListener;
import extension.DelegatingSyncReceiverClient;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PresenceExtension extends DelegatingSyncReceiverClient {

    public static final String TAG = "VZBSDK_PresenceExtension";

    /**
     * A repeated senderId overwrites the stored user agent instead of adding an entry, so size
     * counts distinct senders.
     */
    public ConcurrentHashMap<String, String> connectedSenders = new ConcurrentHashMap<>();

    public PresenceExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient syncReceiverClient) {
        super(context, syncReceiverClient);
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean ignoreMetadata,
                        ReceiverListener receiverListener) {
        // The caller's receiverListener must be non-null, because every callback below
        // dereferences it.
        super.connect(channelConfig, channelAlias, ignoreMetadata, new ReceiverListener() {
            @Override
            public void onConnectionSuccess() {
                receiverListener.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                receiverListener.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                receiverListener.onDisconnection(error);
            }

            @Override
            public void onEventReceived(JSONObject eventData) {
                // The event is forwarded before the bookkeeping, so the caller sees it even when
                // senderId or userAgent is missing. In that case getString throws before put, and
                // nothing is added.
                receiverListener.onEventReceived(eventData);
                try {
                    Logger.v(TAG, "Adding sender " + eventData);
                    String previous = connectedSenders.put(eventData.getString("senderId"),
                            eventData.getString("userAgent"));
                    Logger.v(TAG, "Available senders " + connectedSenders.size());
                    // The count goes 0 to 1 only for the first sender, or when one rejoins after
                    // all left; a duplicate join of the only sender is not a new sender.
                    if (previous == null && connectedSenders.size() == 1) {
                        // only call onSendersActive for the first connected sender
                        receiverListener.onSendersActive();
                    } else {
                        // Example: with sender A present, B joining makes size 2 and lands here. A
                        // joining again returns its old agent as previous and also lands here.
                        Logger.v(TAG, "Do not call onSendersActive as the available senders are " +
                                connectedSenders.size());
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Failed to add sender to the connected list ", e);
                }
            }

            @Override
            public void onSendersActive() {
                receiverListener.onSendersActive();
            }

            @Override
            public void onDataReceived(JSONObject senderData) {
                receiverListener.onDataReceived(senderData);
                try {
                    Logger.v(TAG, "Removing sender " + senderData);
                    // A missing senderId throws before remove and leaves the map unchanged, but
                    // the finally block below still runs.
                    connectedSenders.remove(senderData.getString("senderId"));
                } catch (JSONException e) {
                    Logger.e(TAG, "Failed to remove sender from the connected list ", e);
                } finally {
                    Logger.v(TAG, "Available senders " + connectedSenders.size());
                    // Fires on every data callback that leaves the map empty, including when the
                    // senderId was unknown or the map was already empty, so inactive can repeat.
                    if (connectedSenders.size() == 0) {
                        receiverListener.onSendersInactive();
                    }
                }
            }

            @Override
            public void onSendersInactive() {
                receiverListener.onSendersInactive();
            }
        });
    }
}
