/*
 * Sets up Fresco once when the process starts, before any activity or service runs, so later image
 * pipeline calls find it ready.
 */
package com.belnono.tunnel;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class TunnelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
