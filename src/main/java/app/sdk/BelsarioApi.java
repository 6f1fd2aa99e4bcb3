package app.sdk;

import android.app.Application;

import androidx.annotation.NonNull;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.adapter.BelsarioPlayerAdapter;
import tv.belsario.screen.api.messages.VideoInfo;

/**
 *
 * @description Public API for the App SDK module
 */

public interface BelsarioApi {

    /**
     * This method initializes the API with an App ID and an app adapter. Call this method
     * as soon as you have values for those parameters.
     *
     * @param applicationContext - Application Context of the host app
     * @param appId - The App ID of the host app
     * @param appAdapter - The Application-level Video Adapter for the host app
     */
    void initialize(@NonNull Application applicationContext, @NonNull String appId, @NonNull BelsarioAppAdapter appAdapter);

    /**
     * This method initializes the API with an App ID, an app adapter, and options.
     *
     * @param applicationContext - Application Context of the host app
     * @param appId - The App ID of the host app
     * @param appAdapter - The Application-level Video Adapter for the host app
     * @param belsarioOptions - Options to apply
     */
    void initialize(@NonNull Application applicationContext, @NonNull String appId, @NonNull BelsarioAppAdapter appAdapter, @NonNull BelsarioOptions belsarioOptions);

    /**
     * This method is used to update the current state of the player in the SDK.
     *
     * @param initialVideoInfo - {@link VideoInfo} of the current video loaded in the player.
     * @param videoAdapter - {@link BelsarioPlayerAdapter} players adapter instance used to control playback
     */
    void setPlayerAdapter(VideoInfo initialVideoInfo, BelsarioPlayerAdapter videoAdapter);

    /**
     * This method is used to notify the SDK that the player adapter needs to be reset.
     */
    void resetPlayerAdapter();

    /**
     * This method is used to enable verbose logs in the SDK.
     */
    void enableVerboseLogging();

}
