package tv.belsario.screen.api.event

import android.util.Log
import androidx.annotation.VisibleForTesting
import org.json.JSONObject
import screen.base.BaseScreenController
import tv.belsario.screen.api.adapter.IAppAdapter
import tv.belsario.screen.api.messages.CustomEvent
import tv.belsario.utils.Async.AsyncManager
import tv.belsario.utils.Logger

class BelsarioEventManager internal constructor(private val callback: ManagerCallback) {
    private var appAdapter: IAppAdapter? = null

    // -- Associated handlers

    // Keys are the event type strings, values are sets of handlers to receive them
    private val eventHandlers: MutableMap<String?, MutableSet<BelsarioEventHandler>?> = HashMap()

    /**
     * Sets the app adapter to be informed of any events that have no registered handler
     */
    fun setAppAdapter(inAppAdapter: IAppAdapter?) {
        Logger.d(TAG, "Set app adapter invoked with app adapter = $inAppAdapter")
        appAdapter = inAppAdapter
    }

    /**
     * Registers an event handler to be called when events matching the type string are received
     */
    fun registerForEvent(eventName: String, eventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Register event handler = $eventHandler for event = $eventName")
        // An existing set is reused; a new HashSet is created only for the first handler of a
        // name.
        val handlers: MutableSet<BelsarioEventHandler>? =
                if (eventHandlers.containsKey(eventName)) eventHandlers[eventName] else HashSet()
        // Sets ignore duplicates, so registering the same handler twice still yields one call per
        // event.
        handlers?.add(eventHandler)
        eventHandlers[eventName] = handlers
    }

    /**
     * Removes any registered event handler for a given type string and event handler.
     */
    fun unregisterForEvent(eventName: String, eventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Unregister event handler = $eventHandler for event = $eventName")
        // An emptied set stays in the map; dispatchEvent treats it as no handler.
        eventHandlers[eventName]?.remove(eventHandler)
    }

    /**
     * Sends the named event with the provided JSON data.
     */
    fun sendEventWithName(name: String, data: JSONObject) {
        Logger.i(TAG, "Send event = $name with data = $data, screenController = ${callback.screenController}")
        // The controller is read once so the null check and the send use the same instance.
        val screenController: BaseScreenController? = callback.screenController
        if (screenController != null) {
            // Events are dropped with a warning, not queued, while the controller is
            // uninitialized.
            if (!screenController.isInitialized()) {
                Log.w(TAG,
                        "Ignoring sendEventWithName API call as the SDK not ready yet or it's disabled")
                return
            } else {
                screenController.sendEvent(name, data)
            }
        } else {
            Log.w(TAG, "Ignoring sendEventWithName API call as the screen controller is not initialised")
            return
        }
    }

    /**
     * Dispatches an event to any registered handlers or (if no handler has been registered
     * for the event type) to the app adapter.
     */
    fun dispatchEvent(event: CustomEvent) {
        Logger.d(TAG, "onEvent invoked with event = $event")

        // A null event type can match, since keys are nullable.
        val handlers: Set<BelsarioEventHandler>? = eventHandlers[event.getEventType()]

        // If there's a handler for this event...
        if (!handlers.isNullOrEmpty()) {
            // Handlers run on the calling thread, in HashSet order, which is unspecified.
            for (oneHandler: BelsarioEventHandler in handlers) {
                Logger.d(TAG, "onEvent - propagating onEvent to handler = $oneHandler")
                oneHandler.onEvent(event)
            }
        } else {
            // Otherwise forward it to the app adapter
            Logger.d(TAG, "onEvent - propagating onEvent to app adapter = $appAdapter")
            // Only the adapter fallback is posted to the UI thread, and it is skipped if no
            // adapter is set.
            AsyncManager.runOnUI { appAdapter?.onEvent(event) }
        }
    }

    // -- Visible for testing

    @VisibleForTesting
    internal fun getEventHandlers(): Map<String?, Set<BelsarioEventHandler>?> {
        // This returns the live mutable map, not a copy.
        return eventHandlers
    }

    @VisibleForTesting
    internal fun getAppAdapter(): IAppAdapter? {
        return appAdapter
    }

    /**
     * Provides access to the current screen controller
     */
    internal interface ManagerCallback {
        val screenController: BaseScreenController?
    }

    companion object {
        private const val TAG = "VZBSDK_EventManager"
    }
}
