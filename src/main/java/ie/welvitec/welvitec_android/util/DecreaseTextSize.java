package ie.welvitec.welvitec_android.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public final class DecreaseTextSize {
    private DecreaseTextSize() {
    }

    /**
     * Sets the largest text size, from max down by step and not below min, at which the text fits the
     * view's width.
     */
    public static void decreaseTextSize(float max, float min, float step, TextView view, String text) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        // Measures on a copy, so the view's own paint keeps its size until the final setTextSize.
        Paint paint = new Paint(view.getPaint());
        float size = max;
        paint.setTextSize(size);
        // Step must be above zero, or this never ends while the text doesn't fit. With max 20, min
        // 13 and step 4, it tries 20 and 16; 12 is below min.
        while (size - step >= min && paint.measureText(text) > width) {
            size -= step;
            paint.setTextSize(size);
        }
        // The size is set in pixels, so max, min and step are pixel sizes.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
