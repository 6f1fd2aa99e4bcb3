/*
 * Checks the init arguments in order, then uses the shared state to let one init through. Later
 * calls only raise the duplicate count and stop here.
 */
package initdelegate;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import api.InitDelegate;

import init.InitDelegateState;

import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.IAppAdapter;

/**
 * Refuses an init with bad arguments, and counts an init after a successful one as a duplicate
 * without going further.
 */
public class ValidatingInitDelegate extends ForwardingInitDelegate {

    public ValidatingInitDelegate(@NonNull InitDelegate delegate, @NonNull InitDelegateState state) {
        super(delegate, state);
    }

    @Override
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull IAppAdapter appAdapter, @NonNull BelsarioOptions options) {
        // These checks still run despite @NonNull, because the annotation is not enforced at run
        // time. A refused init leaves the state unmarked, so a later valid call can still go
        // through.
        if (application == null) {
            Log.e(logTag, "Init refused: the application is null");
            return;
        }
        // TextUtils.isEmpty treats a null id and an empty one alike.
        if (TextUtils.isEmpty(appId)) {
            Log.e(logTag, "Init refused: the app id is empty");
            return;
        }
        if (appAdapter == null) {
            Log.e(logTag, "Init refused: the app adapter is null");
            return;
        }
        // Each repeat increments the tracker's count before the warning reads the state's count.
        if (state.isInitialized()) {
            state.getTracker().incrementDuplicateCount();
            Log.w(logTag, "Init already done, ignoring duplicate init number " + state.getDuplicateCount());
            return;
        }
        // The state is marked before forwarding. A call made again while later links run is
        // therefore already a duplicate, and an init that a later link defers still counts as
        // done.
        state.getTracker().markInitialized();
        super.init(application, appId, appAdapter, options);
    }
}
