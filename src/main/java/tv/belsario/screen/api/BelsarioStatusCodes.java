/*
 * Converts the stop-video status codes to and from their string forms. The IntDef limits annotated
 * ints to the two stop codes, and it is checked only at compile time because retention is SOURCE.
 */
package tv.belsario.screen.api;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A set of Belsario specific status codes for Belsario APIs
 */
public class BelsarioStatusCodes {

    public static final int UNKNOWN = -1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            USER_INVOKED_STOP,
            SWITCHING_VIDEO
    }
    )
    public @interface StopVideoStatusCode {
    }

    public static final int USER_INVOKED_STOP = 101;

    public static final int SWITCHING_VIDEO = 102;

    public static int fromString(String stopString) {
        // Any other string gives UNKNOWN (-1). Switching on a null String throws
        // NullPointerException.
        switch (stopString) {
            case "stop_by_user":
                return USER_INVOKED_STOP;
            case "stop_implicit":
                return SWITCHING_VIDEO;
            default:
                return UNKNOWN;
        }
    }

    public static String debugString(int vzbStatusCode) {
        // Every other int, including UNKNOWN, gives "UNKNOWN". fromString("UNKNOWN") falls to its
        // default and returns -1, so all three values round-trip.
        switch (vzbStatusCode) {
            case USER_INVOKED_STOP:
                return "stop_by_user";
            case SWITCHING_VIDEO:
                return "stop_implicit";
            default:
                return "UNKNOWN";
        }
    }
}
