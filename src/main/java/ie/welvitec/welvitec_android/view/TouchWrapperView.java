/*
 * Reports the masked action of each touch to a listener from dispatchTouchEvent, before any child
 * view handles the event.
 */
package ie.welvitec.welvitec_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map and hands the action of each touch on it to its listener.
 */
public class TouchWrapperView extends FrameLayout {
    private WrapperTouchListener mListener;

    public interface WrapperTouchListener {
        void onTouch(int action);
    }

    public TouchWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapperTouchListener(WrapperTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(event.getActionMasked());
        }
        // Passing the event on to super means the wrapped map still receives every touch; the
        // listener only watches.
        return super.dispatchTouchEvent(event);
    }
}
