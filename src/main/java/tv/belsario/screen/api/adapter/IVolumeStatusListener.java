package tv.belsario.screen.api.adapter;

/**
 * Volume events the player reports as they occur.
 */
public interface IVolumeStatusListener {

    /**
     * @param newVolume normalized volume level, 0.0 to 1.0
     */
    void onVolumeChanged(float newVolume);
}
