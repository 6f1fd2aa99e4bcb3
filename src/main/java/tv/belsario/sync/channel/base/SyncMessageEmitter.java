package tv.belsario.sync.channel.base;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands sync messages to a list of receivers. The list is thread safe, so receivers may be added
 * while a message is being emitted on another thread.
 */
public class SyncMessageEmitter {

    private final CopyOnWriteArrayList<SyncMessageReceiver> receivers = new CopyOnWriteArrayList<>();

    /**
     * Adds a receiver; adding one that is already there keeps a single entry.
     */
    public void addReceiver(SyncMessageReceiver receiver) {
        receivers.addIfAbsent(receiver);
    }

    /**
     * Hands the message to every receiver, in the order they were added.
     */
    public void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : receivers) {
            receiver.onReceive(message);
        }
    }

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }
}
