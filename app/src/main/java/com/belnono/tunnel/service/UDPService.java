/*
 * A bound and started service that connects a UDP socket to the saved host on a port read from
 * preferences and reports the outcome through UiHelper. The lookup and connect run on a new thread
 * so name resolution does not block the main thread; callers holding the binder later call
 * stopTunnel to close the socket and stop the service. Connecting a DatagramSocket sends nothing,
 * it only fixes the peer address.
 */
package com.belnono.tunnel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.novavpn.http.R;

import java.net.DatagramSocket;
import java.net.InetAddress;

import core.ConnectionLevel;
import core.UiHelper;
import strings.StringDecoder;
import util.SettingsStore;

// Modes 4 to 6: a UDP socket to the saved host
public class UDPService extends Service {

    public class UDPBinder extends Binder {
        public UDPService getService() {
            return UDPService.this;
        }
    }

    /**
     * volatile because the worker thread writes it and stopTunnel reads and clears it from another
     * thread.
     */
    public volatile DatagramSocket socket;
    private final IBinder binder = new UDPBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UiHelper.updateState("CONNECTING", "Opening the UDP tunnel", R.string.az, ConnectionLevel.CONNECTING);
        // Read on the calling thread before the worker starts, so the worker uses the host saved
        // at start time.
        final String host = SettingsStore.getInstance(this).getHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing or non-numeric port text throws NumberFormatException and is
                    // reported as a failed tunnel below.
                    int port = Integer.parseInt(SettingsStore.prefs.getString(StringDecoder.decode("", ""), ""));
                    DatagramSocket opened = new DatagramSocket();
                    opened.connect(InetAddress.getByName(host), port);
                    // The field is set only after connect succeeds, so stopTunnel sees either null
                    // or a connected socket.
                    socket = opened;
                    UiHelper.updateState("CONNECTED", "UDP tunnel to " + host, R.string.az, ConnectionLevel.CONNECTED);
                } catch (Exception e) {
                    UiHelper.updateState("NOT_CONNECTED", "UDP tunnel failed: " + e.getMessage(), R.string.az, ConnectionLevel.NOT_CONNECTED);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Closes the socket if one has been published, reports NOT_CONNECTED and stops the service.
     */
    public void stopTunnel() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        UiHelper.updateState("NOT_CONNECTED", "UDP tunnel closed", R.string.az, ConnectionLevel.NOT_CONNECTED);
        stopSelf();
    }
}
