/*
 * Invisible view that turns changes in its window's visibility into pause and resume calls. With
 * no listener set, it does nothing.
 */
package com.tapdb.monetize.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that tells its listener when its window is hidden (pause) and shown again (resume).
 */
public class LifecycleView extends View {
    public LifecycleListener lifecycleListener;

    public LifecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // super runs first, so View's own visibility handling is kept.
        super.onWindowVisibilityChanged(visibility);
        if (lifecycleListener == null) {
            return;
        }
        // VISIBLE resumes, and both INVISIBLE and GONE pause. The first attach to a shown window
        // also reports VISIBLE and so calls resumeVideo.
        if (visibility == VISIBLE) {
            lifecycleListener.resumeVideo();
        } else {
            lifecycleListener.pauseVideo();
        }
    }

    public interface LifecycleListener {
        void pauseVideo();

        void resumeVideo();
    }
}
