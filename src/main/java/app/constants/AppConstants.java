/*
 * Holds fixed build settings: application id, build type, version name, minimum SDK level, and
 * debug and logging flags that are set off.
 */
package app.constants;

public final class AppConstants {
    public static final String APPLICATION_ID = "tv.belsario.screen";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String VERSION_NAME = "4.2.0";

    public static final boolean LOGGING_ENABLED = false;

    public static final int MIN_SDK_VERSION = 21;
}
