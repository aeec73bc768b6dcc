/*
 * Stores whether the user chose delivery in the app's private preferences file. apply writes the
 * value asynchronously.
 */
package ie.welvitec.welvitec_android.util;

import android.content.Context;

public final class PreferencesUtils {
    private static final String PREFERENCES = "welvitec";
    private static final String IS_DELIVERY = "is_delivery";

    private PreferencesUtils() {
    }

    public static void saveIsDelivery(Context context, boolean isDelivery) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(IS_DELIVERY, isDelivery).apply();
    }
}
