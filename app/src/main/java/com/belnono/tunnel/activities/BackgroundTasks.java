/*
 * A static hook that relies on Fresco having been initialized by the application class; only
 * in-memory caches are emptied, disk caches stay.
 */
package com.belnono.tunnel.activities;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class BackgroundTasks {

    // The screen is out of sight: free the image caches' memory
    public static void onMovedToBackground() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
