package tv.belsario.screen.api.adapter;

/**
 * Video events the player reports as they occur.
 */
public interface IVideoStatusListener {

    void onLoadEvent();

    void onBufferingEvent();

    void onPausedEvent();

    void onFinishedEvent();

    void onFailedEvent();
}
