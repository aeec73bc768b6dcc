package ie.welvitec.welvitec_android.util;

import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.functions.Consumer;
import timber.log.Timber;

public final class RxUtils {
    private RxUtils() {
    }

    /**
     * Hands each click on the view to the action; a null view gets nothing.
     */
    public static void click(@Nullable View view, Consumer<Object> action) {
        if (view == null) return;
        // Replaces any click listener already set on the view.
        view.setOnClickListener(clicked -> {
            try {
                // accept may throw a checked Exception. It is logged, so a failing action does not
                // crash the click.
                action.accept(clicked);
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }
}
