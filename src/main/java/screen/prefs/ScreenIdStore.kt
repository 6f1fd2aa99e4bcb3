package screen.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * ScreenIdStore encapsulates access to the local preferences that hold
 * the Screen SDK Id for this TV.
 */
object ScreenIdStore {

    private const val PREFS_NAME = "clasp_local_preferences"
    private const val KEY_SCREEN_SDK_ID = "key_screen_sdk_id"

    /**
     * Both stay null until initPreferences runs, so setScreenSdkId does nothing and screenSdkId
     * returns null before then.
     */
    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    fun initPreferences(context: Context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (preferences != null) {
            // A single editor is kept and reused for every write instead of calling edit() each
            // time.
            editor = preferences?.edit()
        }
    }

    /**
     * Persists the Screen SDK ID to use.
     *
     * @param sdkId the Screen SDKID
     */
    fun setScreenSdkId(sdkId: String) {
        // commit() writes synchronously, so the value is on disk before this returns.
        editor?.putString(KEY_SCREEN_SDK_ID, sdkId)?.commit()
    }

    /**
     * Retrieves the Screen SDKID to use.
     *
     * @return the Screen SDKID (could be `null` if not yet determined)
     */
    val screenSdkId: String?
        get() = preferences?.getString(KEY_SCREEN_SDK_ID, null)

}
