/*
 * Runnable that acts only while an overlay view is set: it empties contentLayout, clears the
 * overlay reference and rebuilds the layout, so running it again does nothing.
 */
package com.dalsaria.dangbeipaysdknew;

class ResetViewsTask implements Runnable {

    final DalsaRiaPayActivity activity;

    ResetViewsTask(DalsaRiaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.overlayView != null) {
            activity.contentLayout.removeAllViews();
            activity.overlayView = null;
            activity.rebuildLayout();
        }
    }
}
