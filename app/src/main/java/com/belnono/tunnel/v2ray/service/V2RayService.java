/*
 * Runs only the config stored in V2RayManager.config; a missing or failed build stops the service
 * at once. Otherwise it makes a V2RayController whose end-of-session callback reports
 * NOT_CONNECTED and stops the service, starts it with the config text, and keeps it behind a
 * SoftReference in V2RayManager so onDestroy can find and stop it.
 */
package com.belnono.tunnel.v2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.novavpn.http.R;

import java.lang.ref.SoftReference;

import core.ConnectionLevel;
import core.UiHelper;
import util.ConfigBuilder;
import v2ray.V2RayController;
import v2ray.V2RayManager;

// Mode 7: runs the V2Ray config that the main screen built
public class V2RayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: callers only start and stop this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read once per start, so the config must be built and stored before startService is
        // called.
        ConfigBuilder.ConfigResult result = V2RayManager.config;
        if (result == null || !result.success) {
            UiHelper.updateState("NOT_CONNECTED", "No V2Ray config could be built", R.string.az, ConnectionLevel.NOT_CONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        V2RayController controller = new V2RayController(new Runnable() {
            @Override
            public void run() {
                UiHelper.updateState("NOT_CONNECTED", "V2Ray session ended", R.string.az, ConnectionLevel.NOT_CONNECTED);
                stopSelf();
            }
        });
        controller.start(result.config);
        V2RayManager.controllerRef = new SoftReference<>(controller);
        UiHelper.updateState("CONNECTED", "V2Ray session started", R.string.az, ConnectionLevel.CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The SoftReference may already have been cleared under memory pressure; then there is
        // nothing to stop here.
        V2RayController controller = V2RayManager.controllerRef == null ? null : V2RayManager.controllerRef.get();
        if (controller != null && controller.isRunning()) {
            controller.stop();
        }
        super.onDestroy();
    }
}
