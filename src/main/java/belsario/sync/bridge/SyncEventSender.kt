package belsario.sync.bridge

import android.content.Context
import base.BaseSyncReceiverClient
import extension.DelegatingSyncReceiverClient
import org.json.JSONObject
import tv.belsario.screen.api.Belsario
import tv.belsario.screen.api.messages.CustomEvent
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent

class SyncEventSender (
    context: Context,
    client: BaseSyncReceiverClient) : DelegatingSyncReceiverClient(context, client) {
  /**
   * Send an event with a named type and JSON data.
   *
   * @param name Name of the custom event
   * @param data JSON payload
   */
  override fun sendEvent(name: String, data: JSONObject) {
    // The delegate's handling runs first, then the event also goes out as a sync message.
    super.sendEvent(name, data)

    val eventMessage = SyncMessageEvent()
    eventMessage.eventName = name
    eventMessage.eventData = data

    // Passing null sends without a completion callback.
    send(eventMessage, null)
  }

  override fun onReceive(message: SyncMessage?) {
    // Every message goes to the delegate, but only SyncMessageEvent is turned into a CustomEvent.
    super.onReceive(message)

    if (message is SyncMessageEvent) {
      val event = CustomEvent()
      event.fromSyncMessageEvent(message)

      // If the event manager is null, the event is dropped silently.
      Belsario.getInstance().eventManager?.dispatchEvent(event)
    }
  }
}
