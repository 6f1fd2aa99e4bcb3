/*
 * Decorates a sync receiver client so that playback messages from the sender drive a player
 * adapter. setPlayerAdapter and resetPlayerAdapter set and clear a local reference before passing
 * the call down the delegate chain. Each message the delegate emits goes through the base receive
 * step in onReceive. It is then sent to at most one handler by its exact class: play, pause, seek,
 * stop or closed captions. Each handler calls the adapter only when one is set, and logs the
 * message either way.
 */
package adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.sync.ClosedCaptionsMessageWrapper;
import app.sync.PauseMessageWrapper;
import app.sync.PlayMessageWrapper;
import app.sync.SeekMessageWrapper;
import app.sync.StopMessageWrapper;

import java.util.List;

import base.BaseSyncReceiverClient;
import extension.DelegatingSyncReceiverClient;
import tv.belsario.screen.api.BelsarioStatusCodes;
import tv.belsario.screen.api.adapter.IPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

public class PlayerAdapterExtension extends DelegatingSyncReceiverClient {

    // Player adapter
    @VisibleForTesting
    public IPlayerAdapter playerAdapter;

    public PlayerAdapterExtension(@NonNull Context context, @NonNull BaseSyncReceiverClient base) {
        super(context, base);
    }

    @Override
    public void setPlayerAdapter(VideoInfo videoInfo, IPlayerAdapter playerAdapter) {
        // The inherited tag is used, so these logs carry the base client's tag rather than one of
        // this class.
        Logger.d(tag, String.format("SET_PLAYER_ADAPTER called with adapter = %s", playerAdapter));
        this.playerAdapter = playerAdapter;
        super.setPlayerAdapter(videoInfo, playerAdapter);
    }

    @Override
    public void resetPlayerAdapter(boolean shouldClearVideo) {
        Logger.d(tag, String.format("RESET_PLAYER_ADAPTER called with shouldClearVideo %s", shouldClearVideo));
        // Drop the current player adapter
        this.playerAdapter = null;
        // Cleared before passing down; until a new adapter is set, handlers still log messages but
        // call no player.
        super.resetPlayerAdapter(shouldClearVideo);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Runs the base logging, time stamp and emit before dispatch, so this layer's own
        // receivers see the message first.
        super.onReceive(message);

        // Classes are compared exactly, so a subclass of any of these types, or any other message,
        // falls through with no handler.
        if (message.getClass().equals(PlayMessage.class)) {
            handlePlay((PlayMessage) message);
        } else if (message.getClass().equals(PauseMessage.class)) {
            handlePause((PauseMessage) message);
        } else if (message.getClass().equals(SeekMessage.class)) {
            handleSeek((SeekMessage) message);
        } else if (message.getClass().equals(StopMessage.class)) {
            handleStop((StopMessage) message);
        } else if (message.getClass().equals(ClosedCaptionsMessage.class)) {
            handleClosedCaptions((ClosedCaptionsMessage) message);
        }
    }


    /*
     *
     * Handler functions that map sync messages to player adapter callbacks.
     *
     */

    public final void handlePlay(@NonNull PlayMessage message) {
        if (playerAdapter != null) {
            playerAdapter.play();
        }
        Logger.d(tag, String.format("PLAY called %s", new PlayMessageWrapper(message)));
    }

    public final void handlePause(@NonNull PauseMessage message) {
        if (playerAdapter != null) {
            playerAdapter.pause();
        }
        Logger.d(tag, String.format("PAUSE called %s", new PauseMessageWrapper(message)));
    }

    public final void handleSeek(@NonNull SeekMessage message) {
        if (playerAdapter != null) {
            playerAdapter.seek(message.getSeekTime());
        }
        Logger.d(tag, "SEEK called " + new SeekMessageWrapper(message) + " with position " + message.getSeekTime());
    }

    public final void handleStop(@NonNull StopMessage message) {
        String param = message.getParam();
        // The stop reason arrives as a string param and is turned into a status code, even when no
        // adapter is set.
        int status = BelsarioStatusCodes.fromString(param);
        if (playerAdapter != null) {
            playerAdapter.stop(status);
        }
        Logger.d(tag, String.format("STOP called %s with reason %s", new StopMessageWrapper(message), param));
    }

    public final void handleClosedCaptions(@NonNull ClosedCaptionsMessage message) {
        ClosedCaptionsMessageWrapper closedCaptionsMessageWrapper = new ClosedCaptionsMessageWrapper(message);
        List<VideoTrackInfo> tracks = closedCaptionsMessageWrapper.getTracks();
        if (playerAdapter != null) {
            // Only the first track is applied; for a null or empty list, null goes to both calls
            // instead, in the same order.
            if (tracks != null && tracks.size() > 0) {
                playerAdapter.setActiveTrackInfo(tracks.get(0));
                playerAdapter.onSelectActiveTrackInfo(tracks.get(0));
            } else {
                playerAdapter.setActiveTrackInfo(null);
                playerAdapter.onSelectActiveTrackInfo(null);
            }
        }
        Logger.d(tag, "SET ACTIVE TRACKS called " + closedCaptionsMessageWrapper + " tracks " + tracks);
    }
}
