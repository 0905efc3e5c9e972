/*
 * Checks the services the main screen starts and stops: which service a granted VPN permission
 * starts per connection mode, what a disconnect tears down per mode, how ProxyServer relays a
 * payload and client bytes, and how the VPN, UDP and timer services report through UiHelper.
 * Several services work on their own threads, so await polls their fields instead of asserting at
 * once. Static state such as InjectorService.running, V2RayManager and UiHelper.lastLevel is
 * shared, so tests set it before acting.
 */
package com.belnono.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnono.tunnel.activities.MainActivity;
import com.belnono.tunnel.service.InjectorService;
import com.belnono.tunnel.service.UDPService;
import com.belnono.tunnel.service.VPNService;
import com.belnono.tunnel.v2ray.service.V2RayService;
import com.novavpn.http.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import core.ConnectionLevel;
import core.UiHelper;
import proxy.ProxyServer;
import util.ConfigBuilder;
import util.SettingsStore;
import v2ray.V2RayController;
import v2ray.V2RayManager;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next queued start request, or null when none is left, so each call checks one
     * start in order.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, then asserts once more so a condition never
     * met fails the test.
     */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void grantedVpnPermissionStartsServiceOfMode() {
        MainActivity activity = Host.start();
        activity.settings.setHost("example.org");
        // Request code 102 with RESULT_OK starts the service at the same index: modes 0, 1, 4 and
        // 7 map to injector, VPN, UDP and V2Ray; the host is set first so the V2Ray config builds
        // successfully.
        String[] expected = {InjectorService.class.getName(), VPNService.class.getName(), UDPService.class.getName(), V2RayService.class.getName()};
        int[] modes = {0, 1, 4, 7};
        for (int i = 0; i < modes.length; i++) {
            activity.connectionMode = modes[i];
            activity.onActivityResult(102, Activity.RESULT_OK, null);
            assertEquals(expected[i], started());
        }
        assertTrue(V2RayManager.config.success);
        // Another request code, or a refused permission, starts nothing.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertNull(started());
    }

    @Test
    public void disconnectStopsWhatTheModeRuns() throws Exception {
        MainActivity activity = Host.start();
        InjectorService injector = activity.injectorService;
        // A real proxy on a free local port, handed to the injector with its running flag and
        // state set so the disconnect has something to stop.
        ProxyServer proxy = new ProxyServer(0, "127.0.0.1", 1, "");
        proxy.start();
        injector.proxyServer = proxy;
        InjectorService.running = true;
        injector.state = 1;
        activity.disconnectButton.performClick();
        assertFalse(InjectorService.running || ProxyServer.running);
        assertEquals(0, injector.state);
        assertEquals(ConnectionLevel.NOT_CONNECTED, UiHelper.lastLevel);
        // The proxy field is cleared after the click returns, so it is awaited.
        await(() -> injector.proxyServer == null);
        assertEquals(VPNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        activity.connectionMode = 5;
        DatagramSocket socket = new DatagramSocket();
        activity.udpService.socket = socket;
        activity.disconnectButton.performClick();
        assertTrue(socket.isClosed());

        activity.connectionMode = 7;
        activity.settings.setHost("example.org");
        // Built after setHost so the V2Ray service starts with a usable config and reports
        // CONNECTED.
        V2RayManager.config = ConfigBuilder.getInstance().build();
        Robolectric.buildService(V2RayService.class).create().startCommand(0, 1);
        assertEquals(ConnectionLevel.CONNECTED, UiHelper.lastLevel);
        // Taken as a strong reference before disconnecting, since the manager holds the controller
        // only softly.
        V2RayController controller = V2RayManager.controllerRef.get();
        activity.disconnectButton.performClick();
        assertFalse(controller.isRunning());
        assertEquals(ConnectionLevel.NOT_CONNECTED, UiHelper.lastLevel);
    }

    @Test
    public void proxyRelaysAfterPayloadUntilClosed() throws Exception {
        try (ServerSocket remote = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The 13-byte payload reaches the remote ahead of any client bytes.
            ProxyServer proxy = new ProxyServer(0, "127.0.0.1", remote.getLocalPort(), "CONNECT x\r\n\r\n");
            proxy.start();
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
                client.getOutputStream().write("ping".getBytes());
                Socket server = remote.accept();
                server.setSoTimeout(5000);
                client.setSoTimeout(5000);
                InputStream in = server.getInputStream();
                byte[] received = new byte[17];
                // Reads until all 17 bytes, 13 of payload then 4 of ping, have arrived, since one
                // read may return fewer; the 5-second timeouts keep a stalled relay from hanging
                // the test.
                for (int n = 0; n < received.length; n += in.read(received, n, received.length - n)) {
                }
                assertEquals("CONNECT x\r\n\r\nping", new String(received));
                server.getOutputStream().write("pong".getBytes());
                byte[] answer = new byte[4];
                for (int n = 0; n < answer.length; n += client.getInputStream().read(answer, n, 4 - n)) {
                }
                assertEquals("pong", new String(answer));
                client.close();
                // Closing the client must close the upstream side as well, so the remote reads end
                // of stream.
                assertEquals(-1, in.read());
            }
            proxy.close();
        }
    }

    @Test
    public void vpnServiceWithoutProfileReportsWhy() {
        // With no profile saved, the service reports NOT_CONNECTED and a message saying why.
        Robolectric.buildService(VPNService.class).create().startCommand(0, 1);
        assertEquals(ConnectionLevel.NOT_CONNECTED, UiHelper.lastLevel);
        assertTrue(UiHelper.lastMessage.startsWith("No VPN profile could be started"));
    }

    @Test
    public void udpServiceOpensSocketToSavedHostAndStopCloses() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            SettingsStore.getInstance(app).setHost("127.0.0.1");
            // The receiver's port is saved as the UDP port, so the service connects to this
            // receiver.
            SettingsStore.editor.putString("", String.valueOf(receiver.getLocalPort())).commit();
            UDPService service = Robolectric.buildService(UDPService.class).create().startCommand(0, 1).get();
            // The socket is opened off the calling thread, so its field is awaited.
            await(() -> service.socket != null);
            DatagramSocket socket = service.socket;
            assertEquals(receiver.getLocalSocketAddress(), socket.getRemoteSocketAddress());
            assertEquals(ConnectionLevel.CONNECTED, UiHelper.lastLevel);
            service.stopTunnel();
            assertTrue(socket.isClosed());
            assertEquals(ConnectionLevel.NOT_CONNECTED, UiHelper.lastLevel);
        }
    }

    @Test
    public void timerCountsOnlyWhileConnected() {
        MainActivity activity = Host.start();
        UiHelper.updateState("CONNECTED", "up", R.string.az, ConnectionLevel.CONNECTED);
        activity.timerText.setText("-");
        // idleFor advances the looper's clock; one count per second while connected makes the
        // stored value 3, and the - set above is overwritten.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(3, activity.timerService.prefs.getLong("", 0));
        assertEquals("", activity.timerText.getText().toString());
        UiHelper.updateState("NOT_CONNECTED", "down", R.string.az, ConnectionLevel.NOT_CONNECTED);
        // After NOT_CONNECTED two more seconds pass without counting, so the value stays 3.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(3, activity.timerService.prefs.getLong("", 0));
    }
}
