package tv.belsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JSONUtils {

    private static final String TAG = "VZBSDK_JSONUtils";

    private JSONUtils() {
    }

    /**
     * A new object with the keys of base, then those of extra, which win on a clash. Either may be
     * null.
     */
    public static JSONObject merge(JSONObject base, JSONObject extra) {
        JSONObject merged = new JSONObject();
        try {
            for (JSONObject source : new JSONObject[]{base, extra}) {
                if (source == null) {
                    continue;
                }
                Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    merged.put(key, source.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to merge JSON objects", e);
        }
        return merged;
    }
}
