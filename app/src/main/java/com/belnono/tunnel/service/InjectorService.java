/*
 * A bound and started service: each start opens a ProxyServer on the fixed loopback port toward
 * the saved host, with a port and payload read from preferences, and reports progress through
 * UiHelper. The binder hands out the service itself, so callers can set callback, read state and
 * proxyServer, and pass the service to InjectorShutdownTask, which closes the proxy.
 */
package com.belnono.tunnel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.novavpn.http.R;

import core.ConnectionLevel;
import core.UiHelper;
import proxy.ProxyServer;
import strings.StringDecoder;
import util.SettingsStore;

// Mode 0: runs the local proxy that sends the payload to the saved host
public class InjectorService extends Service {

    public interface Callback {
        void showToast(String message);
    }

    public class InjectorBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    public static boolean running;
    public Callback callback;
    public int state;
    public volatile ProxyServer proxyServer;
    private final IBinder binder = new InjectorBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UiHelper.updateState("CONNECTING", "Starting the injector", R.string.az, ConnectionLevel.CONNECTING);
        try {
            SettingsStore settings = SettingsStore.getInstance(this);
            // The remote port is the preference text parsed as an int; missing or non-numeric text
            // throws NumberFormatException, and a busy local port makes the ServerSocket throw,
            // both ending in the catch below.
            proxyServer = new ProxyServer(ProxyServer.LOCAL_PORT, settings.getHost(),
                    Integer.parseInt(SettingsStore.prefs.getString(StringDecoder.decode("", ""), "")),
                    SettingsStore.prefs.getString(StringDecoder.decode("", ""), ""));
            proxyServer.start();
            // running is set before updateStatus so that the level it reports is CONNECTED.
            running = true;
            state = 1;
            updateStatus("CONNECTED");
        } catch (Exception e) {
            updateStatus("Injector failed: " + e.getMessage());
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed the system does not restart the service, so
        // the proxy stays down until started again.
        return START_NOT_STICKY;
    }

    public void updateStatus(String status) {
        // The level follows the static running flag rather than the status text: CONNECTED once a
        // start has set it, NOT_CONNECTED before that.
        UiHelper.updateState(status, status, R.string.az, running ? ConnectionLevel.CONNECTED : ConnectionLevel.NOT_CONNECTED);
        if (callback != null) {
            callback.showToast(status);
        }
    }
}
