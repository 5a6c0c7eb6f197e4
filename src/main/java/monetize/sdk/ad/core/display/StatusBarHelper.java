/*
 * Reports how many pixels a window's top display cutout covers, read from the decor view's root
 * insets; needsTopInset turns that number into a yes or no. Below Android P, where no cutout API
 * exists, the result is always 0.
 */
package monetize.sdk.ad.core.display;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Tells how far a full-screen window's content must stay below a display cutout at the top.
 */
public class StatusBarHelper {
    public static final StatusBarHelper INSTANCE = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return INSTANCE;
    }

    public boolean needsTopInset(Window window) {
        return getTopInset(window) > 0;
    }

    public int getTopInset(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // The root insets are null until the decor view is attached to a window, so asking before
        // the window is shown also yields 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
