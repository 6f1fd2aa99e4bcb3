/*
 * Callbacks a sync receiver client reports to its caller: connection outcome, disconnection,
 * incoming events and data, and senders becoming active or inactive.
 */
package callback;

import org.json.JSONObject;

import tv.belsario.utils.BelsarioError;

public interface ReceiverListener {

    void onConnectionSuccess();

    void onConnectionFailure(BelsarioError error);

    void onDisconnection(BelsarioError error);

    void onEventReceived(JSONObject event);

    void onSendersActive();

    void onDataReceived(JSONObject data);

    void onSendersInactive();
}
