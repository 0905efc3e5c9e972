/*
 * Drives the main screen started by Host through clicks, reported states, timer runs and server
 * loads, and checks what it shows, starts or stores. Reported states reach views only after the
 * main looper runs, so tests call idle() before asserting. The update check talks to a local HTTP
 * server and the Volley test to a real request queue on background threads, so both wait on real
 * time. The last tests check the crash handler, config parsing, Base64 decoding and version
 * comparison directly.
 */
package com.belnono.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.belnono.tunnel.activities.MainActivity;
import com.belnono.tunnel.service.VPNService;
import com.novavpn.http.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import codec.TextCodec;
import core.ConnectionLevel;
import core.UiHelper;
import listeners.StatusTimerTask;
import profile.TunnelProfile;
import util.ConfigBuilder;
import util.ConfigParser;
import util.CrashHandler;
import util.ServerLoader;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already posted to the main looper, where state updates and background
     * results are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the text of the standard message view of
        // the newest dialog.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensScreenAndIdentityCheckFinishesIt() {
        MainActivity activity = Host.start();
        assertNotNull(activity.statusLabel);
        assertNotNull(activity.timerService);
        assertNotNull(activity.injectorService);
        assertNotNull(activity.udpService);
        assertEquals(1, activity.serverSpinner.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.connectButton.getVisibility());
        assertEquals(View.GONE, activity.disconnectButton.getVisibility());
        // The identity check finishes the screen during start, yet the fields and buttons above
        // are already set up.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerLoadsOnceConsentIsSettled() {
        assertNotNull(Host.start().bannerAd.request);
    }

    @Test
    public void connectWithoutConfigShowsErrorAndStartsNothing() {
        MainActivity activity = Host.start();
        activity.connectButton.performClick();
        // With no config loaded the click ends in a toast naming NullPointerException; since
        // Host.start cleared earlier start requests, a null next service shows nothing was
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.connectRequested);
    }

    @Test
    public void chosenServerAndConfigAreRemembered() throws Exception {
        MainActivity activity = Host.start();
        activity.serverEntries.add(new String[] {"Tokyo", ""});
        activity.serverAdapter.notifyDataSetChanged();
        // Index 1 is the added entry after the one present at start; selecting it saves its name
        // in the settings.
        activity.serverSpinner.setSelection(1);
        assertEquals("Tokyo", activity.settings.getServerName());
        activity.configEntries.add(new JSONObject().put("", "Fast"));
        activity.configAdapter.notifyDataSetChanged();
        activity.configSpinner.setSelection(0);
        assertEquals("Fast", SettingsStore.prefs.getString("", null));
    }

    @Test
    public void reportedStateShowsAndIsReplayedToLaterScreen() {
        MainActivity activity = Host.start();
        // Views change only after idle() runs the posted update; the notification text carries the
        // same state.
        UiHelper.updateState("CONNECTED", "up", R.string.az, ConnectionLevel.CONNECTED);
        idle();
        assertEquals("CONNECTED", activity.statusLabel.getText().toString());
        assertEquals(View.GONE, activity.connectButton.getVisibility());
        assertEquals(View.VISIBLE, activity.disconnectButton.getVisibility());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("CONNECTED", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));

        // Built without Host.start, so UiHelper still holds the last state and the new screen must
        // replay it when it comes up.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("CONNECTED", later.statusLabel.getText().toString());
        assertEquals(View.VISIBLE, later.disconnectButton.getVisibility());
    }

    @Test
    public void endedSessionThatWasAskedForShowsAlert() {
        MainActivity activity = Host.start();
        UiHelper.updateState("NOT_CONNECTED", "ignored", R.string.az, ConnectionLevel.NOT_CONNECTED);
        idle();
        // An ended session nobody asked for stays silent; once connectRequested is set, the same
        // state shows its message in an alert and clears the flag.
        assertNull(latestDialogMessage());
        activity.connectRequested = true;
        UiHelper.updateState("NOT_CONNECTED", "Server closed", R.string.az, ConnectionLevel.NOT_CONNECTED);
        idle();
        assertEquals("Server closed", latestDialogMessage());
        assertFalse(activity.connectRequested);
    }

    @Test
    public void statusTimerEnablesConnectInV2RayModeOnlyWithConfig() {
        MainActivity activity = Host.start();
        activity.connectionMode = 7;
        // In mode 7 connect stays disabled until a host is saved; a fresh config is built for each
        // run, the second one after setHost.
        new StatusTimerTask(activity, ConfigBuilder.getInstance().build()).run();
        idle();
        assertFalse(activity.connectButton.isEnabled());
        activity.settings.setHost("example.org");
        new StatusTimerTask(activity, ConfigBuilder.getInstance().build()).run();
        idle();
        assertTrue(activity.connectButton.isEnabled());
    }

    @Test
    public void settingsOpensVpnSettingsAndToggleClicksShownButton() {
        MainActivity activity = Host.start();
        activity.findViewById(R.id.et).performClick();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.settingsButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
        // Once controls are disabled, the same click stops VPNService instead of failing.
        activity.setControlsEnabled(false);
        activity.settingsButton.performClick();
        assertEquals(VPNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backMovesTaskToBackground() {
        MainActivity activity = Host.start();
        // Back moves the task to the background rather than finishing the screen.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void updateCheckAlertsOnlyForNewerVersion() throws Exception {
        MainActivity activity = Host.start();
        AtomicInteger asked = new AtomicInteger();
        // Held in an array so the handler lambda reads the value the test changes between loads.
        String[] newest = {"2.0"};
        // Port 0 lets the system pick a free port, read back from getAddress for the update URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            // Length 0 makes the server send the body chunked, since its size is not given.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(newest[0].getBytes());
            exchange.close();
        });
        server.start();
        try {
            // execute().get() blocks until the background load ends, and idle() then runs its
            // result on the main thread; with no updateUrl saved yet, no request is made.
            new ServerLoader.ServerLoadTask(activity).execute().get();
            idle();
            assertEquals(0, asked.get());
            // commit() saves the URL synchronously before the next load reads it.
            SettingsStore.editor.putString("updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            newest[0] = "0.9";
            // A reply of 0.9 gives no dialog while 2.0 gives one naming it, so only a newer
            // version alerts.
            new ServerLoader.ServerLoadTask(activity).execute().get();
            idle();
            assertNull(latestDialogMessage());
            newest[0] = "2.0";
            new ServerLoader.ServerLoadTask(activity).execute().get();
            idle();
            assertEquals(2, asked.get());
            assertTrue(latestDialogMessage().contains("2.0"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Counts Volley dispatcher threads across the whole JVM, to see whether a second onStart adds
     * queue workers.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void remoteRequestIsQueuedAndItsFailureLeavesScreenRunning() throws Exception {
        MainActivity activity = Host.start();
        File cache = new File(activity.getCacheDir(), "volley");
        // Polls up to 100 times at 50 ms, about 5 seconds, for the cache folder Volley creates
        // once its queue starts.
        for (int i = 0; i < 100 && !cache.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cache.exists());
        // Gives the remote request time to fail, then idle() delivers the failure on the main
        // thread; the screen must survive it.
        Thread.sleep(300);
        idle();
        assertFalse(activity.isDestroyed());
        long dispatchers = volleyThreads();
        // Starting the screen again must not leave more dispatcher threads than before.
        activity.onStart();
        assertTrue(volleyThreads() <= dispatchers);
    }

    @Test
    public void crashHandlerWritesTraceAndHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // The recorder replaces the default handler so a crash handed on by CrashHandler lands in
        // handedOn; finally puts the original back for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        try {
            RuntimeException crash = new RuntimeException("boom");
            new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.txt").toPath())).contains("boom"));
            assertEquals(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void configParserAndBase64() throws Exception {
        ConfigParser parser = new ConfigParser();
        // Lines starting with # or ; are dropped, the remote line splits into host and port, and
        // every other directive is kept in customOptions in order, each ending with a newline.
        parser.parseConfig(new StringReader("# comment\nclient\n; other\nremote vpn.example.org 443\ndev tun\n"));
        TunnelProfile profile = parser.buildProfile();
        assertEquals("vpn.example.org", profile.serverName);
        assertEquals("443", profile.serverPort);
        assertEquals("client\ndev tun\n", profile.customOptions);
        assertEquals("héllo", TextCodec.decode("aMOpbGxv"));
        assertEquals("{\"a\":1}", ServerLoader.decode("eyJhIjoxfQ=="));
    }

    @Test
    public void versionComparison() {
        MainActivity activity = Host.start();
        assertTrue(activity.isVersionNewer("1.2.3", "1.2.2"));
        assertFalse(activity.isVersionNewer("1.2.2", "1.2.3"));
        assertFalse(activity.isVersionNewer("1.2", "1.2"));
        // Parts compare in order; when all shared parts match, the version with extra parts is
        // newer, and equal versions are not.
        assertTrue(activity.isVersionNewer("1.2.1", "1.2"));
        assertFalse(activity.isVersionNewer("1.2", "1.2.1"));
    }
}
