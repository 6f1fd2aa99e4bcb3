// Stand-in for the Cast SDK class CastReceiverContext, written for this project's build and tests.
package com.google.android.gms.cast.tv;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.tv.media.MediaManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * The receiver's link to its senders: one per process. It keeps the registered event callback,
 * the custom-namespace listeners and the media manager, and records every message sent to
 * senders.
 * <p>
 * A test plays the sender through {@link #connectSender}, {@link #disconnectSender},
 * {@link #receiveMessage} and the media manager's sender-side methods,
 * and reads back {@link #getSentMessages()}. Everything is delivered at once on the calling
 * thread.
 */
public class CastReceiverContext {

    public static final String TAG = "VZBSDK_CastReceiverContext";

    private static CastReceiverContext instance;

    private final MediaManager mediaManager;
    private final Map<String, SenderInfo> connectedSenders = new LinkedHashMap<>();
    private final Map<String, MessageReceivedListener> messageListeners = new HashMap<>();
    private final List<SentMessage> sentMessages = new ArrayList<>();
    private EventCallback eventCallback;
    private boolean started;

    private CastReceiverContext(Context context) {
        this.mediaManager = new MediaManager(context);
    }

    /**
     * Creates the context the first time; later calls keep the existing one.
     */
    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new CastReceiverContext(context.getApplicationContext());
        }
    }

    /**
     * @return the context, or null before {@link #initInstance(Context)}
     */
    @Nullable
    public static synchronized CastReceiverContext getInstance() {
        return instance;
    }

    /**
     * Drops the context, so the next test starts with none.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Keeps one callback: a new registration replaces the previous one.
     */
    public synchronized void registerEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    public MediaManager getMediaManager() {
        return mediaManager;
    }

    /**
     * Sets the listener for a custom namespace, replacing any earlier one for it.
     */
    public synchronized void setMessageReceivedListener(String namespace, MessageReceivedListener listener) {
        messageListeners.put(namespace, listener);
    }

    public synchronized void removeMessageReceivedListener(String namespace) {
        messageListeners.remove(namespace);
    }

    /**
     * Sends a string message on a custom namespace, to one sender or, with a null senderId, to
     * every connected sender. The message is recorded in {@link #getSentMessages()}.
     */
    public synchronized void sendMessage(String namespace, @Nullable String senderId, String message) {
        sentMessages.add(new SentMessage(namespace, senderId, message));
    }

    // ---- sender side, for tests ----

    /**
     * A sender connects: it is kept among the connected senders and the event callback hears of
     * it.
     */
    public void connectSender(SenderInfo senderInfo) {
        EventCallback callback;
        synchronized (this) {
            connectedSenders.put(senderInfo.getSenderId(), senderInfo);
            callback = eventCallback;
        }
        if (callback != null) {
            callback.onSenderConnected(senderInfo);
        }
    }

    /**
     * A connected sender goes away with the given reason. An unknown sender id is ignored.
     */
    public void disconnectSender(String senderId, int reason) {
        SenderInfo senderInfo;
        EventCallback callback;
        synchronized (this) {
            senderInfo = connectedSenders.remove(senderId);
            callback = eventCallback;
        }
        if (senderInfo == null) {
            Logger.w(TAG, "disconnectSender: sender " + senderId + " is not connected");
            return;
        }
        if (callback != null) {
            callback.onSenderDisconnected(new SenderDisconnectedEventInfo(senderInfo, reason));
        }
    }

    /**
     * A sender's string message on a custom namespace, handed to that namespace's listener.
     * Without a listener the message is dropped.
     */
    public void receiveMessage(String namespace, String senderId, String message) {
        MessageReceivedListener listener;
        synchronized (this) {
            listener = messageListeners.get(namespace);
        }
        if (listener == null) {
            Logger.w(TAG, "No listener for namespace " + namespace + ", dropping message from " + senderId);
            return;
        }
        listener.onMessageReceived(namespace, senderId, message);
    }

    /**
     * @return the messages sent to senders, oldest first
     */
    public synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /**
     * Sender connection events. Every method does nothing unless overridden.
     */
    public abstract static class EventCallback {

        public void onSenderConnected(SenderInfo senderInfo) {
        }

        public void onSenderDisconnected(SenderDisconnectedEventInfo eventInfo) {
        }

        public void onStopApplication() {
        }
    }

    public interface MessageReceivedListener {
        void onMessageReceived(String namespace, @Nullable String senderId, String message);
    }

    /**
     * A message sent on a custom namespace; senderId is null when it went to every sender.
     */
    public static final class SentMessage {
        public final String namespace;
        @Nullable
        public final String senderId;
        public final String message;

        public SentMessage(String namespace, @Nullable String senderId, String message) {
            this.namespace = namespace;
            this.senderId = senderId;
            this.message = message;
        }

        @Override
        public String toString() {
            return "SentMessage{namespace=" + namespace + ", senderId=" + senderId + ", message=" + message + "}";
        }
    }
}
