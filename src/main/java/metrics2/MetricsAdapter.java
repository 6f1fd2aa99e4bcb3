/*
 * Collects screen metrics and sends them through the IMetrics instance from
 * BelsarioMetricsProvider. Until onPostConfig runs, trackEvent stores each event with its
 * attributes in pendingEvents. onPostConfig initialises the metrics with ConfigManager, enables
 * sending and flushes the queue in order. trackScreenLaunched first pushes several groups of
 * default attributes into the metrics (init state, screen IDs, launch, network and config data)
 * and then tracks the launch event. The video, ad, remote and sign-in methods build per-event
 * properties with PropertiesBuilder and all end in trackEvent.
 */
package metrics2;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.constants.AppConstants;

import init.InitDelegateState;

import org.json.JSONException;
import org.json.JSONObject;

import screen.prefs.ScreenIdStore;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.metrics.IMetrics;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.BelsarioMetricsProvider;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.messages.SigninEvent;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor;

public class MetricsAdapter {
    public static final String TAG = "VZBSDK_MetricsAdapter";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed adapter
     * to other threads.
     */
    public static volatile MetricsAdapter instance;
    public final IMetrics metrics;

    /**
     * Stays false until onPostConfig. While it is false, isReady fails and every tracked event is
     * queued.
     */
    public boolean enabled;
    /**
     * Compared case-insensitively with each video's content ID; while it is null, no video counts
     * as launched from the phone.
     */
    public String senderId;
    /**
     * Defaults to false, so it must be set before trackScreenLaunched, or the launch attributes
     * report false and NOT_FOUND.
     */
    public boolean launchedWithBelsario;
    /**
     * Holds events in arrival order until metrics are ready. Each pair keeps a reference to the
     * caller's JSONObject, so later changes to that object are also sent.
     */
    public final List<Pair<MetricsEvent, JSONObject>> pendingEvents;

    public MetricsAdapter() {
        metrics = BelsarioMetricsProvider.INSTANCE.getBelsarioMetrics();
        enabled = false;
        pendingEvents = new ArrayList<>();

        // Adds the SDK and OS version as default attributes as soon as the adapter exists, before
        // any event can be tracked.
        addInitialDefaults();

        Logger.d(TAG, "Metrics adapter initialized");
    }

    public static MetricsAdapter getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an adapter.
        if (instance == null) {
            synchronized (MetricsAdapter.class) {
                if (instance == null) {
                    instance = new MetricsAdapter();
                }
            }
        }
        return instance;
    }

    public void onPostConfig() {
        Logger.i(TAG, "[INIT_POST_CONFIG]");
        // enabled is set only after this returns, so if initPostConfig throws, the adapter stays
        // disabled and queued events stay queued.
        metrics.initPostConfig(ConfigManager.getInstance());

        enabled = true;

        flushPendingEvents();
    }

    public void addCustomAttributes(@NonNull JSONObject attributes) {
        // A null argument is ignored despite the NonNull annotation.
        if (attributes != null) {
            metrics.addCustomAttributes(attributes);
        }
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setLaunchedWithBelsario(boolean launchedWithBelsario) {
        this.launchedWithBelsario = launchedWithBelsario;
    }

    public boolean isLaunchedWithBelsario() {
        return this.launchedWithBelsario;
    }

    public void trackScreenLaunched() {
        // Each attribute group is sent to the metrics as default attributes before the event, and
        // each group catches its own exception, so a failing group does not stop the others or the
        // event. addScreenInfo repeats the init-state keys that addInitState has just added.
        addInitState();
        addScreenInfo();
        addLaunchAttributes();
        addNetworkAttributes();
        addConfigAttributes();

        // The event carries an empty object, because its data is in the default attributes added
        // above. If metrics are not ready, it is queued like any other event.
        trackEvent(MetricsEvent.SCREEN_LAUNCHED, new JSONObject());
    }

    public boolean trackScreenRemoteConnected(JSONObject connectedRemote) {
        // Returns true whenever the event is handed to trackEvent, including when it is only
        // queued, and false only for a null remote.
        if (connectedRemote != null) {
            MetricsProperties properties = new PropertiesBuilder().withConnectedRemote(connectedRemote).build();
            trackEvent(MetricsEvent.SCREEN_REMOTE_CONNECTED, properties.getProperties());
            return true;
        }
        Logger.w(TAG, "trackScreenRemoteConnected event ignored. RemoteInfo is null");
        return false;
    }

    public boolean trackScreenTVSignin(SigninEvent signinEvent) {
        // Same contract as the remote event: true once the event is handed to trackEvent, false
        // only for a null sign-in event.
        if (signinEvent != null) {
            MetricsProperties properties = new PropertiesBuilder().withSigninUser(signinEvent).build();
            trackEvent(MetricsEvent.SCREEN_TV_SIGNIN, properties.getProperties());
            return true;
        }
        Logger.w(TAG, "trackScreenTVSignin event ignored. SigninEvent is null");
        return false;
    }

    public void trackScreenTVViewStart(
            String videoId, String contentId, String title,
            long duration, boolean isLive
    ) {
        // For example, with senderId "abc" and contentId "ABC" this is true, and the event reports
        // the video as launched from the phone. With no senderId it is always false.
        boolean isSenderId = isSenderIdMatch(contentId);
        MetricsProperties properties = new PropertiesBuilder()
                .withVideo(videoId, contentId, title, duration, isSenderId, isLive)
                .build();
        trackEvent(MetricsEvent.SCREEN_TV_VIEW_START, properties.getProperties());
    }

    public void trackScreenTVViewDuration(
            String videoId, String contentId, String title, boolean isLive,
            long playerPositionMs, long playerPositionMin,
            long duration, long elapsedTimeMs, long elapsedTimeMin
    ) {
        boolean isSenderId = isSenderIdMatch(contentId);
        MetricsProperties properties = new PropertiesBuilder()
                .withVideo(videoId, contentId, title, duration, isSenderId, isLive)
                .withVideoPosition(playerPositionMs, playerPositionMin, elapsedTimeMs, elapsedTimeMin)
                .build();
        trackEvent(MetricsEvent.SCREEN_TV_VIEW_DURATION, properties.getProperties());
    }

    public void trackScreenAdView(
            String videoId, String videoContentId, String title,
            long playerPositionMs, long playerPositionMin,
            long elapsedTimeMs, long elapsedTimeMin, long duration,
            boolean isLive, String adPositionId, long adPositionDur
    ) {
        boolean isSenderId = isSenderIdMatch(videoContentId);
        MetricsProperties properties = new PropertiesBuilder()
                .withVideo(videoId, videoContentId, title, duration, isSenderId, isLive)
                .withVideoPosition(playerPositionMs, playerPositionMin, elapsedTimeMs, elapsedTimeMin)
                .withAd(adPositionId, adPositionDur)
                .withDeviceType()
                .build();
        trackEvent(MetricsEvent.SCREEN_AD_VIEW, properties.getProperties());
    }

    public String stateToString(BaseAppStateMonitor.AppState state) {
        // Null becomes the literal NULL, so the attribute is never missing.
        if (state == null) {
            return "NULL";
        }

        // RESUMED and PAUSED are folded into FOREGROUND, so a PAUSED trigger is reported with the
        // same text as FOREGROUND. BACKGROUND and every other state keep their own name.
        if (state == BaseAppStateMonitor.AppState.FOREGROUND ||
                state == BaseAppStateMonitor.AppState.RESUMED ||
                state == BaseAppStateMonitor.AppState.PAUSED) {
            return BaseAppStateMonitor.AppState.FOREGROUND.toString();
        } else if (state == BaseAppStateMonitor.AppState.BACKGROUND) {
            return BaseAppStateMonitor.AppState.BACKGROUND.toString();
        } else {
            return state.toString();
        }
    }

    /**
     * Only JSONException is caught, and this runs from the constructor, so any other exception
     * raised here propagates out of the constructor and getInstance.
     */
    public final void addInitialDefaults() {
        try {
            JSONObject defaultAttributes = new JSONObject();
            defaultAttributes.put(MetricsProperties.Key.SCREEN_SDK_VERSION.name(), AppConstants.VERSION_NAME);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_OS_VERSION.name(), Build.VERSION.RELEASE);
            metrics.addDefaultAttributes(defaultAttributes);
        } catch (JSONException ex) {
            Logger.e(TAG, "Exception while adding initial default properties", ex);
        }
    }

    public final void addScreenInfo() {
        try {
            JSONObject defaultAttributes = new JSONObject();
            String deviceName = IDUtils.getMyDeviceName();
            String deviceId = IDUtils.getMyDeviceID();

            defaultAttributes.put(MetricsProperties.Key.distinct_id.name(), deviceId);

            ScreenIdStore store = ScreenIdStore.INSTANCE;
            String screenSdkId = store.getScreenSdkId();
            // The screen SDK ID is generated once and stored, so later launches reuse it. It is
            // saved before the init-state lookup below, so it persists even if that lookup fails
            // and no attributes are added.
            if (screenSdkId == null) {
                screenSdkId = UUID.randomUUID().toString();
                store.setScreenSdkId(screenSdkId);
            }
            defaultAttributes.put(MetricsProperties.Key.SCREEN_SDK_ID.name(), screenSdkId);
            // The session ID is new on every call, so each tracked launch gets a distinct session.
            defaultAttributes.put(MetricsProperties.Key.SCREEN_APP_SESSION_ID.name(), UUID.randomUUID().toString());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_DEVICE_ID.name(), deviceId);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_FRIENDLY_NAME.name(), deviceName);
            // MAC address and serial number are always reported as the fixed text UNKNOWN.
            defaultAttributes.put(MetricsProperties.Key.SCREEN_MAC_ADDRESS.name(), "UNKNOWN");
            defaultAttributes.put(MetricsProperties.Key.SCREEN_SERIAL_NUMBER.name(), "UNKNOWN");
            defaultAttributes.put(MetricsProperties.Key.SCREEN_IDFV.name(), IDUtils.getMyDeviceID());

            // This needs the Belsario screen state to be available; if it is not, the exception is
            // caught and none of these attributes are added.
            InitDelegateState state = Belsario.getInstance().getScreenState();
            String initTriggerAppState = stateToString(state.getTriggerAppState());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_APP_STATE.name(), initTriggerAppState);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_TIMESTAMP.name(), state.getTriggerTimestamp());
            String initExecutionAppState = stateToString(state.getExecutionAppState());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_APP_STATE.name(), initExecutionAppState);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_TIMESTAMP.name(), state.getExecutionTimestamp());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_DUPLICATE_INIT_COUNT.name(), state.getDuplicateCount());

            metrics.addDefaultAttributes(defaultAttributes);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception while adding screen info attributes", ex);
        }
    }

    public final void addInitState() {
        try {
            JSONObject defaultAttributes = new JSONObject();

            // If the screen state cannot be read, the exception is caught and none of these keys
            // are added here, though addScreenInfo tries them again.
            InitDelegateState state = Belsario.getInstance().getScreenState();
            String initTriggerAppState = stateToString(state.getTriggerAppState());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_APP_STATE.name(), initTriggerAppState);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_TRIGGER_TIMESTAMP.name(), state.getTriggerTimestamp());
            String initExecutionAppState = stateToString(state.getExecutionAppState());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_APP_STATE.name(), initExecutionAppState);
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_EXECUTION_TIMESTAMP.name(), state.getExecutionTimestamp());
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INIT_DUPLICATE_INIT_COUNT.name(), state.getDuplicateCount());

            metrics.addDefaultAttributes(defaultAttributes);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception while adding default attributes", ex);
        }
    }

    public final void addLaunchAttributes() {
        try {
            JSONObject defaultAttributes = new JSONObject();
            defaultAttributes.put(MetricsProperties.Key.SCREEN_LAUNCHED_WITH_BELSARIO.name(), launchedWithBelsario);
            // When the app was not launched with Belsario the parameter is reported as NOT_FOUND,
            // not left empty.
            String vzbLaunchParam = launchedWithBelsario ? "y" : "NOT_FOUND";
            defaultAttributes.put(MetricsProperties.Key.SCREEN_VZB_LAUNCH_PARAM.name(), vzbLaunchParam);
            metrics.addDefaultAttributes(defaultAttributes);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception while screen launched by Belsario attributes", ex);
        }
    }

    public final void addNetworkAttributes() {
        try {
            JSONObject defaultAttributes = new JSONObject();
            boolean isConnected = NetworkUtils.isConnectedToWiFiOrLAN();
            String ssid = NetworkUtils.getWifiSSID();
            String bssid = NetworkUtils.getWifiBSSID();

            defaultAttributes.put(MetricsProperties.Key.WIFI_CONNECTED.name(), isConnected);
            // TextUtils.isEmpty covers both null and empty, so a missing SSID or BSSID is reported
            // as UNKNOWN.
            defaultAttributes.put(MetricsProperties.Key.WIFI_SSID.name(), TextUtils.isEmpty(ssid) ? "UNKNOWN" : ssid);
            defaultAttributes.put(MetricsProperties.Key.WIFI_BSSID.name(), TextUtils.isEmpty(bssid) ? "UNKNOWN" : bssid);

            // The same IPv4 value goes under two keys with no UNKNOWN fallback. The org.json put
            // method removes a key when given null, so a null address leaves both keys out.
            String internalIpV4 = new NetworkUtils().getIPV4Address();
            defaultAttributes.put(MetricsProperties.Key.SCREEN_INTERNAL_IP.name(), internalIpV4);
            defaultAttributes.put(MetricsProperties.Key.INTERNAL_IP_ADDRESS.name(), internalIpV4);

            metrics.addDefaultAttributes(defaultAttributes);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception while adding network attributes", ex);
        }
    }

    public final void addConfigAttributes() {
        try {
            JSONObject defaultAttributes = new JSONObject();

            String externalIpV4 = "";
            String ipv6 = "";

            // External IPv4 and IPv6 come from ConfigManager only on WiFi or LAN. Otherwise both
            // stay empty and are reported as UNKNOWN.
            if (NetworkUtils.isConnectedToWiFiOrLAN()) {
                // Each lookup has its own catch, so a database failure on one still lets the other
                // be reported.
                try {
                    externalIpV4 = ConfigManager.getInstance().getExternalIPV4Address();
                } catch (ConfigDBException dbException) {
                    Logger.e(TAG, "ConfigDBException occurred while fetching externalIp ", dbException);
                }
                try {
                    ipv6 = ConfigManager.getInstance().getIPv6Address();
                } catch (ConfigDBException dbException) {
                    Logger.e(TAG, "ConfigDBException occurred while fetching externalIp ", dbException);
                }
            }

            defaultAttributes.put(MetricsProperties.Key.EXTERNAL_IP_ADDRESS.name(), TextUtils.isEmpty(externalIpV4) ? "UNKNOWN" : externalIpV4);
            defaultAttributes.put(MetricsProperties.Key.IPV6_ADDRESS.name(), TextUtils.isEmpty(ipv6) ? "UNKNOWN" : ipv6);

            metrics.addDefaultAttributes(defaultAttributes);
        } catch (Exception ex) {
            Logger.e(TAG, "Exception while adding config dependent attributes", ex);
        }
    }

    public final void queueEvent(MetricsEvent event, JSONObject attributes) {
        pendingEvents.add(new Pair<>(event, attributes));
    }

    public final void flushPendingEvents() {
        if (!isReady()) {
            Logger.w(TAG, "Metrics is not ready yet - metrics = " + metrics + " enabled = " + enabled);
        } else {
            Logger.v(TAG, "have saved metrics models? " + !pendingEvents.isEmpty());
            if (!pendingEvents.isEmpty()) {
                // trackEvent cannot queue during this loop because isReady is already true, so the
                // list is not changed while it is iterated. It is cleared only after all events
                // are sent.
                for (Pair<MetricsEvent, JSONObject> event : pendingEvents) {
                    Logger.v(TAG, "logging event = " + event.first);
                    trackEvent(event.first, event.second);
                }
                pendingEvents.clear();
            }
        }
    }

    public final void trackEvent(MetricsEvent event, JSONObject attributes) {
        if (!isReady()) {
            Logger.w(TAG, event.name() + " event saved to send later. Metrics is not ready - metrics = " + metrics + " enabled = " + enabled);
            queueEvent(event, attributes);
        } else {
            // Only view-duration events are sent with the real-time flag set.
            boolean isRealTimeEvent = (event == MetricsEvent.SCREEN_TV_VIEW_DURATION);
            metrics.log(event.name(), attributes, isRealTimeEvent);
            Logger.d(TAG, event.name() + " event fired");
        }
    }

    public final boolean isReady() {
        // Both conditions must hold; any event tracked while either fails goes to pendingEvents
        // instead.
        return metrics != null && enabled;
    }

    public final boolean isSenderIdMatch(String otherSenderId) {
        // equalsIgnoreCase returns false for a null argument, so a null content ID never matches.
        if (senderId != null) {
            return senderId.equalsIgnoreCase(otherSenderId);
        } else {
            return false;
        }
    }

    /**
     * Each with method writes into one MetricsProperties and returns the builder for chaining.
     * build returns that same instance, not a copy.
     */
    public static class PropertiesBuilder {
        public final MetricsProperties properties = new MetricsProperties();

        public PropertiesBuilder withConnectedRemote(JSONObject connectedRemote) {
            properties.put(MetricsProperties.Key.CONNECTED_REMOTE, connectedRemote);
            return this;
        }

        public PropertiesBuilder withSigninUser(SigninEvent signinUser) {
            // Null user fields are sent as empty strings rather than left out.
            properties.put(MetricsProperties.Key.USER_ID, signinUser.getUserId() != null ? signinUser.getUserId() : "");
            properties.put(MetricsProperties.Key.USER_LOGIN, signinUser.getUserLogin() != null ? signinUser.getUserLogin() : "");
            properties.put(MetricsProperties.Key.USER_FULLNAME, signinUser.getUserFullName() != null ? signinUser.getUserFullName() : "");
            return this;
        }

        public PropertiesBuilder withVideo(
                String videoId, String contentId, String title,
                long duration, boolean isSenderId, boolean isLive
        ) {
            // distinct_id takes the video ID, while VIDEO_ID takes the content ID, which is the
            // value the callers compared against senderId.
            properties.put(MetricsProperties.Key.distinct_id, videoId);
            properties.put(MetricsProperties.Key.VIDEO_ID, contentId);
            properties.put(MetricsProperties.Key.VIDEO_TITLE, title);
            properties.put(MetricsProperties.Key.VIDEO_DURATION_MS, duration);
            properties.put(MetricsProperties.Key.IS_VIDEO_LAUNCHED_FROM_PHONE, isSenderId);
            properties.put(MetricsProperties.Key.IS_LIVE, isLive);
            return this;
        }

        public PropertiesBuilder withVideoPosition(
                long playerPositionMs, long playerPositionMin,
                long elapsedTimeMs, long elapsedTimeMin
        ) {
            properties.put(MetricsProperties.Key.VIDEO_POSITION_MS, playerPositionMs);
            properties.put(MetricsProperties.Key.VIDEO_POSITION_MIN, playerPositionMin);
            properties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MS, elapsedTimeMs);
            properties.put(MetricsProperties.Key.VIDEO_ELAPSED_TIME_MIN, elapsedTimeMin);
            return this;
        }

        public PropertiesBuilder withAd(String adPositionId, long adPositionDur) {
            properties.put(MetricsProperties.Key.AD_ID, adPositionId);
            properties.put(MetricsProperties.Key.AD_DURATION, adPositionDur);
            return this;
        }

        public PropertiesBuilder withDeviceType() {
            properties.put(MetricsProperties.Key.SCREEN_DEVICE_TYPE, ConfigManager.getInstance().getDeviceType());
            return this;
        }

        public MetricsProperties build() {
            return properties;
        }
    }
}
