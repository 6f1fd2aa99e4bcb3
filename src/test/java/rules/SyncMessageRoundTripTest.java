/*
 * Checks that every sync message kind survives being written to JSON and read back. It also checks
 * that a Cast channel passes on only messages it can parse. Each round-trip case is a triple of
 * message, reader function and expected value. The message is serialized, parsed with
 * SyncMessage.fromJSON, and compared by class, by re-serialized text and by what the reader
 * returns. Video messages are filled by video() and then checked again for those fields.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import support.Screen;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.cast.CastChannel;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.ClosedCaptionsMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.PlayMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.sync.message.StopMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncMessageEvent;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.SyncTextTrackStatus;
import tv.belsario.sync.message.VideoInfoMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.sync.message.VideoTrackInfo;
import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class SyncMessageRoundTripTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyKindRoundTripsThroughTheWireFormat() throws Exception {
        HelloMessage hello = video(new HelloMessage());
        hello.setType("rsp");
        hello.setVideoInProgress(true);
        // The header's senderID and ssInfo are set so they go through the wire format too.
        hello.getHeader().senderID = "s1";
        hello.getHeader().ssInfo = new JSONObject().put("REMOTE_DEVICE_ID", "d1");
        StopMessage stop = video(new StopMessage());
        stop.setParam("stop_by_user");
        SyncMessageEvent event = new SyncMessageEvent();
        event.setEventName("x");
        event.setEventData(new JSONObject().put("a", 1));
        VideoStatusMessage status = video(new VideoStatusMessage());
        status.setVideoStatus("PLAYING");
        status.setVideoPosition(5000);
        status.setAdQuartile(2);
        SyncTextTrackStatus captions = new SyncTextTrackStatus();
        captions.setCurrentTextTrack(new SyncTextTrack(7, "fr"));
        captions.setAvailableTracks(List.of(new SyncTextTrack(7, "fr"), new SyncTextTrack(8, "de")));
        status.setClosedCaptions(captions);

        // Expected numbers such as 42L and 30000L are written as longs because assertEquals on
        // objects compares the boxed values, and a Long never equals an Integer.
        Object[][] cases = {
                {hello, f(m -> ((HelloMessage) m).isVideoInProgress() + " " + m.getType() + " "
                        + m.getHeader().senderID + " " + m.getHeader().ssInfo.optString("REMOTE_DEVICE_ID")), "true rsp s1 d1"},
                {new OllehMessage(), f(SyncMessage::getName), "olleh"},
                {video(new StartMessage(42)), f(m -> ((StartMessage) m).getStartTimeSecs()), 42L},
                {video(new PlayMessage()), f(SyncMessage::getName), "play"},
                {video(new PauseMessage()), f(SyncMessage::getName), "pause"},
                {video(new SeekMessage(30000)), f(m -> ((SeekMessage) m).getSeekTime()), 30000L},
                {stop, f(m -> ((StopMessage) m).getParam()), "stop_by_user"},
                {video(new ClosedCaptionsMessage("7")), f(m -> ((ClosedCaptionsMessage) m).getTrackId()), "7"},
                {status, f(m -> {
                    VideoStatusMessage s = (VideoStatusMessage) m;
                    SyncTextTrackStatus cc = s.getClosedCaptions();
                    // The first operand is a String, so every + concatenates: "PLAYING", 5000, 2,
                    // "fr", 8 give "PLAYING50002fr8".
                    return s.getVideoStatus() + s.getVideoPosition() + s.getAdQuartile()
                            + cc.getCurrentTextTrack().getLanguageCode() + cc.getAvailableTracks().get(1).getTrackId();
                }), "PLAYING50002fr8"},
                {event, f(m -> ((SyncMessageEvent) m).getEventName() + ((SyncMessageEvent) m).getEventData()), "x{\"a\":1}"},
        };
        for (Object[] c : cases) {
            SyncMessage sent = (SyncMessage) c[0];
            SyncMessage read = SyncMessage.fromJSON(sent.toJSON().toString());
            assertSame(sent.getClass(), read.getClass());
            // Serializing the parsed message again must give the same text, so no field is lost or
            // changed. This string comparison also needs both serializations to list the keys in
            // the same order.
            assertEquals(sent.toJSON().toString(), read.toJSON().toString());
            // The array holds plain Objects, so the reader is cast back to a Function, which is
            // the unchecked cast the annotation covers.
            assertEquals(c[2], ((Function<SyncMessage, Object>) c[1]).apply(read));
            if (read instanceof VideoInfoMessage) {
                VideoInfoMessage v = (VideoInfoMessage) read;
                VideoTrackInfo track = v.getTracks().get(0);
                // "v" is the custom metadata value for key k, and "fr 2" is the track's language
                // and subtype from video().
                assertEquals("g1 T true lic v fr 2", v.getGUID() + " " + v.getTitle() + " " + v.isLive() + " "
                        + v.getDrmLicenseURL() + " " + v.getCustomMetadata().getString("k") + " "
                        + track.getLanguage() + " " + track.getSubtype());
            }
        }
    }

    @Test
    public void aMessageThatDoesNotParseIsDropped() {
        // The Cast receiver context singleton is set up before the channel is built and connected.
        CastReceiverContext.initInstance(Screen.app());
        CastChannel channel = new CastChannel(SyncChannelConfigFactory.createGoogleTVCastChannelConfig());
        List<SyncMessage> received = new ArrayList<>();
        channel.addReceiver(received::add);
        // The connection callbacks do nothing; the test judges only by what reaches the receiver.
        channel.connect(new IChannelProvider.IChannelStatusCallback() {
            public void onConnectionSuccess() {
            }

            public void onConnectionFailure(BelsarioError error) {
            }

            public void onDisconnection(BelsarioError error) {
            }
        });

        Screen.send("s1", "not json");
        Screen.send("s1", "{\"name\":\"rewind\",\"GUID\":\"g1\"}");
        Screen.send("s1", "{\"GUID\":\"g1\"}");
        // Text that is not JSON, an unknown name such as "rewind", and a message with no name are
        // all dropped without reaching the receiver.
        assertEquals(0, received.size());
        Screen.send("s1", "{\"name\":\"seek\",\"GUID\":\"g1\",\"seekTime\":30000}");
        assertEquals(1, received.size());
        assertEquals(30000, ((SeekMessage) received.get(0)).getSeekTime());
        // The parsed seek keeps its seek time, and its header takes the sender id given to
        // Screen.send.
        assertEquals("s1", received.get(0).getHeader().senderID);
    }

    /**
     * A lambda needs a functional-interface target type, and an Object array gives it none, so
     * this identity method gives each reader the type Function.
     */
    private static Function<SyncMessage, Object> f(Function<SyncMessage, Object> read) {
        return read;
    }

    /** Sets the video fields of a message to values other than the defaults. */
    private static <T extends VideoInfoMessage> T video(T message) throws Exception {
        message.setGUID("g1");
        message.setTitle("T");
        message.setIsLive(true);
        message.setDrmLicenseURL("lic");
        message.setCustomMetadata(new JSONObject().put("k", "v"));
        // One track built from (7, 1) with language fr and subtype 2, which the round-trip check
        // reads back as "fr 2".
        message.setTracks(List.of(new VideoTrackInfo.Builder(7, 1).setLanguage("fr").setSubtype(2).build()));
        return message;
    }
}
