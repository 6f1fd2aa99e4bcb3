/*
 * Sets the global Logger level from the options before the wrapped links run, so the rest of the
 * init logs at the chosen level.
 */
package initdelegate;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import api.InitDelegate;

import init.InitDelegateState;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.utils.Logger;

/**
 * Applies the options' logging preference to the SDK's log, then forwards.
 */
public class LoggingInitDelegate extends ForwardingInitDelegate {

    public LoggingInitDelegate(@NonNull InitDelegate delegate, @NonNull InitDelegateState state) {
        super(delegate, state);
    }

    @Override
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull IAppAdapter appAdapter, @NonNull BelsarioOptions options) {
        // Null options count as DISABLE.
        BelsarioOptions.LoggingPreference preference =
                options != null ? options.getLoggingPreference() : BelsarioOptions.LoggingPreference.DISABLE;
        switch (preference) {
            case ENABLE_VERBOSE_LEVEL:
                Logger.setLevel(Log.VERBOSE);
                break;
            case ENABLE_INFO_LEVEL:
                Logger.setLevel(Log.INFO);
                break;
            // DISABLE, and any preference other than the two named levels, turns the SDK log off.
            default:
                Logger.setLevel(Logger.DISABLED);
                break;
        }
        // Runs after the level is set, so whether this line appears depends on the preference just
        // applied.
        Logger.i(logTag, "Logging preference " + preference + " with options " + options);
        super.init(application, appId, appAdapter, options);
    }
}
