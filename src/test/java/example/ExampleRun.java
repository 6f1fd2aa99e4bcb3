package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import standin.backend.BackendServer;
import support.Screen;
import tv.belsario.config.api.URLMode;
import tv.belsario.screen.api.Belsario;

/**
 * Runs the example app against the backend and Cast stand-ins: a sender connects, starts a video,
 * sends play and pause, and the run prints what the app saw and the statuses sent back.
 * Not a *Test, so `mvn test` leaves it out; run it with
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    static List<JSONObject> statuses() {
        try {
            return Screen.sent().stream().filter(m -> m.optString("name").equals("status")).collect(Collectors.toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String lastStatus() {
        List<JSONObject> statuses = statuses();
        return statuses.isEmpty() ? "" : statuses.get(statuses.size() - 1).optString("videoStatus");
    }

    @Test
    public void senderPlaysAVideo() throws Exception {
        // The app has called initialize in onCreate; it goes on once the app is in the foreground
        // and fetches its config from the backend when Wi-Fi is up.
        BackendServer backend = BackendServer.start(0, Paths.get("stubs/standin/backend/apps"));
        System.setProperty(URLMode.BASE_URL_PROPERTY, backend.getBaseUrl());
        Robolectric.buildActivity(Activity.class).setup();
        Screen.wifiUp();
        Screen.waitFor(() -> Belsario.getInstance().screenController.getCore().isInitialized());

        System.out.println("sender: connects and starts \"Big Movie\"");
        Screen.connect("phone");
        Screen.send("phone", "{\"name\":\"start\",\"GUID\":\"movie-1\",\"title\":\"Big Movie\"}");
        Screen.waitFor(() -> lastStatus().equals("PLAYING"));
        System.out.println("sender: play");
        Screen.send("phone", "{\"name\":\"play\",\"GUID\":\"movie-1\"}");
        int sent = statuses().size();
        Screen.waitFor(() -> statuses().size() >= sent + 2);
        System.out.println("sender: pause");
        Screen.send("phone", "{\"name\":\"pause\",\"GUID\":\"movie-1\"}");
        Screen.waitFor(() -> lastStatus().equals("PAUSED_BY_USER"));

        for (JSONObject status : statuses()) {
            System.out.println("status sent back: " + status.getString("videoStatus") + " \""
                    + status.getString("title") + "\" at " + status.getLong("videoPosition") + " ms");
        }
        JSONObject last = statuses().get(statuses().size() - 1);
        assertEquals("movie-1", last.getString("GUID"));
        assertTrue(last.getLong("videoPosition") >= 1500);
        backend.stop();
    }
}
