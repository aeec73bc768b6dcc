package ie.welvitec.welvitec_android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Moves between the app's screens and sets how they sit under the toolbar.
 */
public interface NavigationHandler {
    /**
     * NORMAL puts content below the toolbar; OVERLAP lets it start underneath it.
     */
    enum ToolbarMode {
        NORMAL, OVERLAP
    }

    void setToolbarMode(ToolbarMode mode);

    void openFragment(Class<? extends Fragment> fragmentClass, Bundle arguments);

    void openFragment(Fragment fragment);
}
