/*
 * Builds a StartMessage from one of two sources, Cast MediaInfo or VideoInfo. Both paths log at
 * verbose level, create the message with the given start position, then copy the source's fields
 * in through the matching base-factory apply method.
 */
package message.builder;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;

import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.sync.message.StartMessage;

/**
 * The tag is longer than Android's usual log-tag length limit, so the lint check for long tags is
 * suppressed.
 */
@SuppressLint("LongLogTag")
public class StartFactory extends BaseMessageFactory {
    public static final String TAG = "VZBSDK_StartMessageFactory";

    @Nullable
    public StartMessage buildFromMediaInfo(@NonNull MediaInfo mediaInfo, long startPosition) {
        Log.v(TAG, "Create start message from media info");
        StartMessage message = new StartMessage(startPosition);
        applyMediaInfo(message, mediaInfo);
        return message;
    }

    public StartMessage buildFromVideoInfo(@NonNull VideoInfo videoInfo, long startPosition) {
        Log.v(TAG, "Create start message from video info");
        StartMessage startMessage = new StartMessage(startPosition);
        applyVideoInfo(startMessage, videoInfo);
        return startMessage;
    }

}
