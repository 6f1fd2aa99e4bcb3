/*
 * Turns sender commands into media key presses on whichever activity AppStateMonitor reports as
 * visible, so the app handles them through its own key handling. Each command posts a key-down
 * event to that activity's UI thread, and with no visible activity the command is dropped. play
 * and pause both send the play/pause toggle key, while skip next and skip previous send
 * fast-forward and rewind. The class stays abstract because seek, stop and getVideoStatus remain
 * for a subclass.
 */
package tv.belsario.screen.api.adapter;

import android.app.Activity;
import android.view.KeyEvent;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public abstract class PhysicalRemoteAdapter extends BelsarioPlayerAdapter {

    private static final String LOG_TAG = "VZBSDK_PhysicalRemoteAdapter";

    @Override
    public void play() {
        // The activity is captured once in a final local, so the Runnable dispatches to the same
        // activity even if visibility changes before it runs.
        final Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
        Logger.d(LOG_TAG, "Play command from Sender when visible activity = " + visibleActivity);
        if (visibleActivity != null) {
            visibleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Invoke physical remote keys on activity
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    // Only a key-down event is dispatched; no matching key-up follows.
                    visibleActivity.dispatchKeyEvent(keyEvent);

                }
            });
        }
    }

    @Override
    public void pause() {
        final Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
        Logger.d(LOG_TAG, "Pause command from Sender when visible activity = " + visibleActivity);
        if (visibleActivity != null) {
            visibleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Invoke physical remote keys on activity
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    // This is the same toggle key as play, so the outcome depends on how the
                    // activity handles that key in its current state.
                    visibleActivity.dispatchKeyEvent(keyEvent);
                }
            });
        }
    }

    @Override
    public void skipNext() {
        final Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
        // Unlike play and pause, skip commands are not logged.
        if (visibleActivity != null) {
            visibleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Invoke physical remote keys on activity
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
                    visibleActivity.dispatchKeyEvent(keyEvent);
                }
            });
        }
        // The inherited skipNext is a no-op, so the key event posted above is the whole effect.
        super.skipNext();
    }

    @Override
    public void skipPrev() {
        final Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
        if (visibleActivity != null) {
            visibleActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Invoke physical remote keys on activity
                    KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
                    visibleActivity.dispatchKeyEvent(keyEvent);
                }
            });
        }
        // The inherited skipPrev is likewise a no-op.
        super.skipPrev();
    }
}
