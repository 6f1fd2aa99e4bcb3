package tv.belsario.screen.api.adapter;

/**
 * Ad events the player reports as they occur.
 */
public interface IAdStatusListener {

    void onAdPodStart();

    void onAdStart(String adId);

    void onAdFirstQuartile();

    void onAdMidPoint();

    void onAdThirdQuartile();

    void onAdCompleted();

    void onAdPodEnd();
}
