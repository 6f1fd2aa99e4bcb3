/*
 * Carries the settings given to Belsario.initialize: custom metrics attributes, whether init runs
 * in the background, and the logging preference. Builder writes into one options object created
 * with it, and build returns that same object. Later builder calls therefore still change options
 * that were already built. addCustomMetricsAttributes merges new attributes into the stored ones
 * and pushes the merged set to MetricsAdapter at once.
 */
package tv.belsario.screen.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import metrics2.MetricsAdapter;

import org.json.JSONObject;

import tv.belsario.utils.JSONUtils;

/**
 * Be aware that this class is exposed in public Belsario API
 */
public final class BelsarioOptions {

    /* Public attributes / methods */
    @Nullable
    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    public void addCustomMetricsAttributes(@NonNull JSONObject attributes) {
        if (customMetricsAttributes == null) {
            // The first call starts from an empty object, so later calls merge onto what is
            // already stored.
            customMetricsAttributes = new JSONObject();
        }
        customMetricsAttributes = JSONUtils.merge(customMetricsAttributes, attributes);
        // This push happens immediately. Attributes set through the builder are only stored until
        // Belsario.initialize forwards them.
        MetricsAdapter.getInstance().addCustomAttributes(customMetricsAttributes);
    }

    public boolean shouldInitInBackground() {
        return shouldInitInBackground;
    }

    @NonNull
    public LoggingPreference getLoggingPreference() {
        return loggingPreference;
    }

    @Override
    public String toString() {
        return "BelsarioOptions{" +
                "customMetricsAttributes=" + customMetricsAttributes +
                ", shouldInitInBackground=" + shouldInitInBackground +
                ", loggingPreference=" + loggingPreference +
                '}';
    }

    /* Builder */
    public static class Builder {

        @NonNull
        public Builder setCustomMetricsAttributes(@NonNull JSONObject customEventAttributes) {
            // The given object is stored as is and replaces any attributes set before.
            this.options.customMetricsAttributes = customEventAttributes;
            return this;
        }

        @NonNull
        public Builder setShouldInitInBackground(boolean shouldInitInBackground) {
            this.options.shouldInitInBackground = shouldInitInBackground;
            return this;
        }

        @NonNull
        public Builder setLoggingPreference(@NonNull LoggingPreference loggingPreference) {
            this.options.loggingPreference = loggingPreference;
            return this;
        }

        @NonNull
        public BelsarioOptions build() {
            // No copy is made, so calling build twice returns the same object.
            return options;
        }

        @NonNull
        public final BelsarioOptions options = new BelsarioOptions();
    }

    @Nullable
    public JSONObject customMetricsAttributes;
    public boolean shouldInitInBackground = false;
    @NonNull
    public LoggingPreference loggingPreference = LoggingPreference.DISABLE;

    // Used by Belsario to apply the logging preference requested before initialization
    public void setLoggingPreference(@NonNull LoggingPreference loggingPreference) {
        // Belsario calls this during initialize to apply a preference set by enableVerboseLogging
        // or disableLoggingForTesting.
        this.loggingPreference = loggingPreference;
    }

    // LoggingPreference
    public enum LoggingPreference {
        DISABLE,
        ENABLE_INFO_LEVEL,
        ENABLE_VERBOSE_LEVEL
    }

}
