package ie.welvitec.welvitec_android.util;

import timber.log.Timber;

/**
 * Analytics events; the app has no analytics SDK, so they are logged through Timber.
 */
public final class EventTrackerUtils {
    private EventTrackerUtils() {
    }

    public static void logOpenMapScreen() {
        // Logged at info level. With no Timber tree planted, the line is dropped.
        Timber.i("Event: open map screen");
    }

    public static void logDeliverySelected() {
        Timber.i("Event: delivery selected");
    }

    public static void logCollectionSelected() {
        Timber.i("Event: collection selected");
    }
}
