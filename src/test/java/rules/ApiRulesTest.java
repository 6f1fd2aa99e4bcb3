/*
 * Checks API rules that do not need a running session. CastMessageConverter carries a VideoInfo
 * into a Cast MediaInfo and back, and a VideoInfo with tracks survives a Parcel.
 * BelsarioEventManager routes incoming events to handlers or the app adapter, and only lets
 * outgoing events through once the screen is ready. Event managers are built directly with a
 * supplier of the screen controller, so a test can supply none or its own controller with a
 * recording sync client.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.cast.MediaLoadRequestData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import base.BaseSyncReceiverClient;
import cast.atv.CastMessageConverter;
import screen.base.BaseScreenController;
import support.Screen;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.screen.api.event.BelsarioEventHandler;
import tv.belsario.screen.api.event.BelsarioEventManager;
import tv.belsario.screen.api.messages.CustomEvent;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.screen.api.messages.VideoTrackInfo;

@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void castMediaInfoCarriesTheVideoBothWays() throws Exception {
        // Three tracks: a full text track, one with the unknown type 42, and an audio track.
        VideoInfo video = new VideoInfo("g1", "Title", "Subtitle", "http://img/1.png", "http://video/1.m3u8", true,
                Arrays.asList(
                        new VideoTrackInfo.Builder(7, VideoTrackInfo.TYPE_TEXT).setLanguage("fr").setName("French")
                                .setSubtype(VideoTrackInfo.SUBTYPE_SUBTITLES).setContentId("http://t/fr.vtt").build(),
                        new VideoTrackInfo.Builder(8, 42).setLanguage("xx").build(),
                        new VideoTrackInfo.Builder(9, VideoTrackInfo.TYPE_AUDIO).setLanguage("de").build()));
        video.setProtocolType("application/x-mpegurl");
        video.setDrmType("widevine");
        video.setDrmLicenseURL("http://license");
        video.setDrmCustomData("token");
        video.setCustomMetadata(new JSONObject().put("season", 2));
        video.setCustomStreamInfo(new JSONObject().put("cdn", "a"));

        CastMessageConverter converter = new CastMessageConverter();
        // A round trip: toMediaInfo, wrapped in a load request, then toVideoInfo.
        VideoInfo back = converter.toVideoInfo(new MediaLoadRequestData.Builder()
                .setMediaInfo(converter.toMediaInfo(video)).build());
        // The GUID appears twice because the LUID, which was never set, comes back equal to the
        // GUID; the custom JSON is compared by its string form.
        assertEquals(Arrays.asList("g1", "g1", "Title", "Subtitle", "http://img/1.png", "http://video/1.m3u8",
                        "application/x-mpegurl", "widevine", "http://license", "token", "{\"season\":2}", "{\"cdn\":\"a\"}"),
                Arrays.asList(back.getGUID(), back.getLUID(), back.getTitle(), back.getSubtitle(), back.getImageURL(),
                        back.getVideoURL(), back.getProtocolType(), back.getDrmType(), back.getDrmLicenseURL(),
                        back.getDrmCustomData(), back.getCustomMetadata().toString(),
                        back.getCustomStreamInfo().toString()));
        assertTrue(back.isLive());
        assertEquals(3, back.getTracks().size());
        VideoTrackInfo text = back.getTracks().get(0);
        assertEquals(Arrays.asList(7L, VideoTrackInfo.TYPE_TEXT, VideoTrackInfo.SUBTYPE_SUBTITLES, "fr", "French",
                "http://t/fr.vtt"), Arrays.asList(text.getId(), text.getType(), text.getSubtype(), text.getLanguage(),
                text.getName(), text.getContentId()));
        // A track type outside the known ones comes back as TYPE_UNKNOWN, with its id kept.
        assertEquals(Arrays.asList(8L, VideoTrackInfo.TYPE_UNKNOWN), Arrays.asList(back.getTracks().get(1).getId(),
                back.getTracks().get(1).getType()));
        assertEquals(Arrays.asList(9L, "de"), Arrays.asList(back.getTracks().get(2).getId(),
                back.getTracks().get(2).getLanguage()));

        // no guid, image, custom metadata or DRM type: the other fields still come back
        VideoInfo bare = new VideoInfo(null, "T2", "S2", null, "http://video/2.mp4", false);
        bare.setCustomMetadata(null);
        bare.setDrmType(null);
        bare.setDrmLicenseURL("http://license/2");
        back = converter.toVideoInfo(new MediaLoadRequestData.Builder().setMediaInfo(converter.toMediaInfo(bare)).build());
        // A null GUID comes back as the empty string.
        assertEquals(Arrays.asList("", "http://video/2.mp4", "http://license/2"),
                Arrays.asList(back.getGUID(), back.getVideoURL(), back.getDrmLicenseURL()));
        assertFalse(back.isLive());
    }

    @Test
    public void videoInfoWithTracksGoesThroughAParcel() {
        VideoInfo video = new VideoInfo("g1", "Title", "Sub", "", "http://video/1", false,
                Arrays.asList(new VideoTrackInfo.Builder(7, VideoTrackInfo.TYPE_TEXT).setLanguage("fr").build()));
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading; recycle afterwards hands it back.
        parcel.setDataPosition(0);
        VideoInfo back = VideoInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("g1", back.getGUID());
        assertEquals(Arrays.asList(7L, VideoTrackInfo.TYPE_TEXT, "fr"), Arrays.asList(back.getTracks().get(0).getId(),
                back.getTracks().get(0).getType(), back.getTracks().get(0).getLanguage()));
    }

    @Test
    public void eventsGoToTheirHandlersElseToTheAppAdapter() throws Exception {
        // The controller supplier returns null, and incoming dispatch works without a screen
        // controller.
        BelsarioEventManager manager = new BelsarioEventManager(() -> null);
        List<String> toApp = new ArrayList<>();
        manager.setAppAdapter(new BelsarioAppAdapter() {
            @Override
            public void onEvent(CustomEvent event) {
                toApp.add(event.getEventType());
            }
        });
        List<String> handled = new ArrayList<>();
        BelsarioEventHandler handler = event -> handled.add(event.getEventType());
        manager.registerForEvent("signin", handler);

        // signin reaches its handler at once, while score has no handler and only reaches the app
        // adapter after Screen.idle.
        manager.dispatchEvent(event("signin"));
        manager.dispatchEvent(event("score"));
        assertEquals(Collections.singletonList("signin"), handled);
        assertEquals(Collections.emptyList(), toApp);
        Screen.idle();
        assertEquals(Collections.singletonList("score"), toApp);

        // a type whose last handler is unregistered falls back to the app again
        manager.unregisterForEvent("signin", handler);
        manager.dispatchEvent(event("signin"));
        Screen.idle();
        assertEquals(Collections.singletonList("signin"), handled);
        assertEquals(Arrays.asList("score", "signin"), toApp);
    }

    @Test
    public void appEventsAreSentOnlyOnceTheScreenIsInitialized() {
        List<String> sent = new ArrayList<>();
        // An empty anonymous subclass; its sync client is replaced with one that records event
        // names instead of sending them.
        BaseScreenController controller = new BaseScreenController() {
        };
        controller.syncClient = new BaseSyncReceiverClient(Screen.app()) {
            @Override
            public void sendEvent(String eventName, JSONObject eventData) {
                sent.add(eventName);
            }
        };
        // With no controller at all, the event is dropped.
        new BelsarioEventManager(() -> null).sendEventWithName("lost", new JSONObject());
        BelsarioEventManager manager = new BelsarioEventManager(() -> controller);
        // A controller not yet initialized also drops the event, and the event is not resent
        // later, so only ready is recorded.
        manager.sendEventWithName("early", new JSONObject());
        controller.initialized = true;
        manager.sendEventWithName("ready", new JSONObject());
        assertEquals(Collections.singletonList("ready"), sent);
    }

    /**
     * Builds an event from JSON that holds only a type.
     */
    private static CustomEvent event(String type) throws Exception {
        CustomEvent event = new CustomEvent();
        event.fromJSON(new JSONObject().put("type", type));
        return event;
    }
}
