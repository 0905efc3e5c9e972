package com.belnono.tunnel.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.novavpn.http.R;

import java.io.IOException;
import java.io.ObjectInputStream;

import core.ConnectionLevel;
import core.UiHelper;
import profile.TunnelProfile;
import strings.StringDecoder;

// Mode 1: establishes the VPN interface for the profile that the main screen saved
public class VPNService extends VpnService {

    private ParcelFileDescriptor tunnel;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UiHelper.updateState("CONNECTING", "Starting the VPN", R.string.az, ConnectionLevel.CONNECTING);
        // The file must hold a TunnelProfile written with Java serialization; a missing file or
        // another class throws here or at the cast, and try-with-resources closes the stream
        // either way.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(StringDecoder.decode("", "")))) {
            TunnelProfile profile = (TunnelProfile) in.readObject();
            Builder builder = new Builder().setSession(profile.serverName).addAddress("10.8.0.2", 24).addRoute("0.0.0.0", 0);
            if (profile.overrideDns) {
                // Both DNS fields are added when override is on; a malformed address makes
                // addDnsServer throw IllegalArgumentException, which ends in the catch.
                builder.addDnsServer(profile.dns1).addDnsServer(profile.dns2);
            }
            tunnel = builder.establish();
            // establish() returns null when the app is not prepared for VPN use, so that case is
            // turned into the failure path.
            if (tunnel == null) {
                throw new IllegalStateException("the VPN is not permitted");
            }
            UiHelper.updateState("CONNECTED", "Connected to " + profile.serverName, R.string.az, ConnectionLevel.CONNECTED);
        } catch (Exception e) {
            UiHelper.updateState("NOT_CONNECTED", "No VPN profile could be started: " + e.getMessage(), R.string.az, ConnectionLevel.NOT_CONNECTED);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Closing the descriptor tears the interface down; a failing close is ignored so the super
        // call still runs.
        try {
            if (tunnel != null) {
                tunnel.close();
            }
        } catch (IOException e) {
        }
        super.onDestroy();
    }
}
