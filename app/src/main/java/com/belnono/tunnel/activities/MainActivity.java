/*
 * Runs the main screen of the tunnel client and connects the user's choices to the background
 * services that carry traffic. onCreate binds the timer, injector and UDP services, then fills two
 * spinners from JSON held either in a zip file in app storage or in a built-in fallback, and
 * restores the previously chosen entries. Pressing connect picks a server, either at random or the
 * one selected, and writes its fields and the chosen config into SettingsStore preferences. It
 * then asks for VPN permission, and onActivityResult starts the service that matches
 * connectionMode. Disconnect stops the same per-mode service, and onDestroy releases the timer,
 * the request queue and all three bindings.
 */
package com.belnono.tunnel.activities;

import android.animation.LayoutTransition;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import listeners.AdsInitListener;
import listeners.ConfigSelectListener;
import listeners.ConnectClickListener;
import listeners.ExitHandler;
import listeners.ServerSelectListener;
import listeners.SettingsClickListener;
import listeners.StatusTimerTask;
import listeners.VpnStateCallback;

import ads.AdConsentHelper;

import adapters.ConfigListAdapter;
import adapters.ServerListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;
import com.novavpn.http.R;
import com.belnono.tunnel.service.InjectorService;
import com.belnono.tunnel.service.TimerService;
import com.belnono.tunnel.service.UDPService;
import com.belnono.tunnel.service.VPNService;
import com.belnono.tunnel.v2ray.service.V2RayService;

import util.ConfigBuilder;
import util.ConfigParser;
import util.CrashHandler;
import util.SettingsStore;
import util.ServerLoader;
import util.StatusNotifier;

import v2ray.V2RayController;
import v2ray.V2RayManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import codec.TextCodec;

import core.ConnectionLevel;
import core.UiHelper;

import profile.TunnelProfile;

import proxy.ProxyServer;

import strings.StringDecoder;

import tasks.InjectorShutdownTask;

/**
 * Acts as the click handler for the connect and disconnect buttons and as the callback the bound
 * InjectorService reports to.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, InjectorService.Callback {

    /**
     * Connection modes are plain ints elsewhere in this class. 0 and 1 take the
     * injector/VPNService path, 4 to 6 the UDP service, and 7 the V2Ray service.
     */
    public static final int MODE_INJECTOR = 0;

    /**
     * Cleared in onStart.
     */
    public boolean isPaused = false;
    /**
     * Set to true by onClick only after applySelectedConfig returns, which may already have
     * started a service on its own.
     */
    public boolean connectRequested = false;
    /**
     * Starts from the saved mode in onCreate and is overwritten by the selected config's type each
     * time applySelectedConfig runs.
     */
    public int connectionMode = MODE_INJECTOR;
    public SettingsStore settings;
    public Handler mainHandler;
    public StatusNotifier statusNotifier;
    /**
     * Each element holds a server name and an optional second field. Index 0 is a placeholder
     * added before the loaded servers, so a spinner position is one more than the matching
     * loadServerList index.
     */
    public ArrayList<String[]> serverEntries;
    public ArrayList<JSONObject> configEntries;
    public ServerListAdapter serverAdapter;
    public ConfigListAdapter configAdapter;
    public ImageView statusIcon;
    public SimpleDraweeView avatarView;
    public TextView titleView;
    public View overlayView;
    public ImageView iconView;
    public TextView subtitleView;
    public TextView hintView;
    public TextView footerView;
    /**
     * A random index into loadServerList chosen by onClick. applySelectedConfig reads it back when
     * the placeholder-style entry is selected, so onClick must set it first.
     */
    public int selectedIndex;
    public AdView bannerAd;
    public Spinner serverSpinner;
    public Spinner configSpinner;
    public Button settingsButton;
    public Button connectButton;
    public Button disconnectButton;
    public TextView timerText;
    public TextView infoView;
    public TextView statusLabel;
    /**
     * These three stay null until their ServiceConnection reports a binding, and are reset to null
     * on disconnect and in onDestroy. Every use is null-checked for that reason.
     */
    public TimerService timerService;
    public InjectorService injectorService;
    public UDPService udpService;
    /**
     * Created lazily by the first fetchRemoteInfo call and reused on every later onStart.
     */
    public RequestQueue requestQueue;
    /**
     * Runs StatusTimerTask once a second from creation until onDestroy cancels it.
     */
    public Timer statusTimer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup, so a crash anywhere later in creation still reaches
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.c2);

        // The no-argument Handler attaches to the looper of the calling thread, which here is the
        // main thread.
        mainHandler = new Handler();
        statusNotifier = new StatusNotifier(this);

        // Timer service binding
        Intent timerIntent = new Intent(this, TimerService.class);
        // Binding is asynchronous. timerService, injectorService and udpService remain null until
        // the matching onServiceConnected runs, which happens after onCreate returns.
        bindService(timerIntent, timerConnection, Context.BIND_AUTO_CREATE);

        // Injector service binding
        Intent injectorIntent = new Intent(this, InjectorService.class);
        bindService(injectorIntent, injectorConnection, Context.BIND_AUTO_CREATE);

        // UDP service binding
        Intent udpIntent = new Intent(this, UDPService.class);
        bindService(udpIntent, udpConnection, Context.BIND_AUTO_CREATE);

        settings = SettingsStore.getInstance(this);

        // View bindings
        infoView = findViewById(R.id.c8);
        serverSpinner = findViewById(R.id.h9);
        configSpinner = findViewById(R.id.fu);
        bannerAd = findViewById(R.id.b9);
        statusIcon = findViewById(R.id.gd);
        avatarView = findViewById(R.id.cb);
        titleView = findViewById(R.id.cc);
        overlayView = findViewById(R.id.hm);
        iconView = findViewById(R.id.cd);
        settingsButton = findViewById(R.id.b1);
        timerText = findViewById(R.id.ix);
        statusLabel = findViewById(R.id.hw);
        connectButton = findViewById(R.id.c_);
        disconnectButton = findViewById(R.id.d0);
        connectButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        subtitleView = findViewById(R.id.d3);
        hintView = findViewById(R.id.bk);
        footerView = findViewById(R.id.bl);

        // This value is only a starting point. A connect attempt replaces it with the selected
        // config's type.
        connectionMode = settings.getMode();

        statusIcon.setImageResource(R.drawable.cy);
        iconView.setImageResource(R.drawable.cx);

        // Starts the server loading task and does not wait for it. The spinner filling below reads
        // the config directly.
        new ServerLoader.ServerLoadTask(this).execute();

        ((FrameLayout) findViewById(R.id.ca))
                .setLayoutTransition(new LayoutTransition());

        ((TextView) findViewById(R.id.bi)).setText(StringDecoder.decode("", ""));

        // Each adapter wraps its list by reference, so the code below changes the list in place
        // and then calls notifyDataSetChanged.
        serverEntries = new ArrayList<>();
        serverAdapter = new ServerListAdapter(this, serverEntries);
        serverSpinner.setAdapter(serverAdapter);
        serverSpinner.setOnItemSelectedListener(new ServerSelectListener(this));

        configEntries = new ArrayList<>();
        configAdapter = new ConfigListAdapter(this, configEntries);
        configSpinner.setAdapter(configAdapter);
        configSpinner.setOnItemSelectedListener(new ConfigSelectListener(this));

        AdsInitListener adsInitListener = new AdsInitListener(this);
        AdConsentHelper.getInstance().initialize(this, null, adsInitListener);

        // Any failure here is shown as a toast, including a null array from loadServerList. In
        // that case only the placeholder entry added first remains.
        try {
            if (serverEntries.size() > 0) {
                serverEntries.clear();
            }
            serverEntries.add(new String[] { StringDecoder.decode("", ""), "" });
            JSONArray servers = loadServerList();
            int i = 0;
            while (true) {
                if (i >= servers.length()) {
                    break;
                }
                // optString supplies "" when the second field is absent, so every entry always has
                // two elements.
                serverEntries.add(new String[] {
                        servers.getJSONObject(i).getString(StringDecoder.decode("", "")),
                        servers.getJSONObject(i).optString(StringDecoder.decode("", ""), "")
                });
                i++;
            }
            serverAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showToast(e.getMessage());
        }

        // If the config JSON or its array is missing, configs becomes null. The loop then throws
        // into the outer catch, and the config spinner stays empty apart from a toast.
        try {
            if (configEntries.size() > 0) {
                configEntries.clear();
                configAdapter.notifyDataSetChanged();
            }
            JSONArray configs;
            try {
                JSONObject configData = loadConfig();
                configs = configData.getJSONArray(StringDecoder.decode("", ""));
            } catch (Exception e) {
                configs = null;
            }
            for (int i = 0; i < configs.length(); i++) {
                configEntries.add(configs.getJSONObject(i));
            }
            configAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showToast(e.getMessage());
        }

        // The default of 0 selects the placeholder. It is also kept when the saved server name
        // contains the marker string, and when no loaded name matches the saved one.
        int serverSelection = 0;
        if (!settings.getServerName().contains(StringDecoder.decode("", ""))) {
            try {
                for (int j = 0; j < serverEntries.size(); j++) {
                    if (settings.getServerName().equals(serverEntries.get(j)[0])) {
                        serverSelection = j;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        serverSpinner.setSelection(serverSelection);

        // Matches the saved preference against one field of each config object. A config lacking
        // that field throws, which ends the search and leaves the first config selected.
        int configSelection = 0;
        try {
            for (int j = 0; j < configEntries.size(); j++) {
                if (SettingsStore.prefs.getString(StringDecoder.decode("", ""), "")
                        .equals(configEntries.get(j).getString(StringDecoder.decode("", "")))) {
                    configSelection = j;
                    break;
                }
            }
        } catch (Exception e) {
        }
        configSpinner.setSelection(configSelection);

        // Set UI resources
        findViewById(R.id.ca)
                .setBackgroundResource(R.drawable.cv);

        ((ImageView) findViewById(R.id.h_)).setImageResource(R.drawable.cw);
        ((ImageView) findViewById(R.id.eq)).setImageResource(R.drawable.cu);

        // When the config cannot be read or lacks the title field, a fallback title is shown after
        // the prefix instead.
        String infoPrefix = StringDecoder.decode("", "");
        String configTitle;
        try {
            configTitle = loadConfig().getString(StringDecoder.decode("", ""));
        } catch (Exception e) {
            configTitle = StringDecoder.decode("", "");
        }
        infoView.setText(infoPrefix + configTitle);

        // The view with id et opens settings through SettingsClickListener. settingsButton,
        // despite its name, is wired to ConnectClickListener.
        findViewById(R.id.et).setOnClickListener(new SettingsClickListener(this));

        settingsButton.setOnClickListener(new ConnectClickListener(this));

        // Check app identity
        if (!getPackageManager().
                getApplicationLabel(this.getApplicationInfo())
                .toString().equals(StringDecoder.decode("", "")) || !getString(R.string.az)
                .equals(StringDecoder.decode("", "")) || !getPackageName().
                equals(StringDecoder.decode("", ""))) {
            finish();
        }
        // A single ConfigBuilder result is built here and handed to the timer task. The task runs
        // first with no delay and then every 1000 ms.
        ConfigBuilder.ConfigResult configResult = ConfigBuilder.getInstance().build();
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(this,configResult)
                , 0, 1000);
        UiHelper.addListener(new ExitHandler(this));
        VpnStateCallback stateListener = new VpnStateCallback(this);
        // The callback is registered and the last recorded state is read under the same UiHelper
        // class lock. A screen created after a state change therefore shows that state straight
        // away instead of waiting for the next update.
        synchronized (UiHelper.class)
        {
            UiHelper.stateCallback = stateListener;
            String lastState = UiHelper.lastState;
            if (lastState != null)
            {
                stateListener.updateState(lastState, UiHelper.lastMessage, UiHelper.lastResId, UiHelper.lastLevel, UiHelper.lastExtra);
            }
        }

        // The runtime permission is requested only on Android 13 (TIRAMISU) and later, and only
        // while it is not yet granted. Request code 22 is not handled by onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {StringDecoder.decode("", "")};
            int requestCode = 22;
            ActivityCompat.requestPermissions(this, perms, requestCode);
        }
    }
    /**
     * Splits a second count into hours, minutes and seconds. For 3725, h = 3725/3600 = 1, m =
     * (3725/60)%60 = 62%60 = 2, and s = 3725%60 = 5. Hours are not wrapped, so 90000 seconds gives
     * 25 hours.
     */
    public static String formatDuration(MainActivity activity,int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        return String.format(StringDecoder.decode("", ""), h, m, s);
    }

    /**
     * Once bound, the activity registers itself as the service's callback, so injector events
     * reach the InjectorService.Callback methods of this class.
     */
    public ServiceConnection injectorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            InjectorService.InjectorBinder binder = (InjectorService.InjectorBinder) service;
            injectorService = binder.getService();
            injectorService.callback = MainActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            injectorService = null;
        }
    };

    /**
     * Installs a listener that writes each tick into timerText.
     */
    public ServiceConnection timerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TimerService.TimerBinder binder = (TimerService.TimerBinder) service;
            TimerService boundService = binder.getService();
            timerService = boundService;
            TimerService.TimerListener timerListener = new TimerService.TimerListener() {
                @Override
                public void onTick(String timeStr) {
                    timerText.setText(timeStr);
                }
            };
            // The stored time, or TimerService.defaultTime when none is saved, is pushed through
            // the listener at once. The label therefore shows a value before the service's first
            // tick.
            boundService.listener = timerListener;
            timerListener.onTick(boundService.formatTime(
                    boundService.prefs.getLong(StringDecoder.decode("", ""), TimerService.defaultTime)));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            timerService = null;
        }
    };
    /**
     * Only keeps a reference. toggleConnection uses it to stop the UDP tunnel in modes 4 to 6.
     */
    public ServiceConnection udpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UDPService.UDPBinder binder = (UDPService.UDPBinder) service;
            udpService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            udpService = null;
        }
    };

    /**
     * Sends a string request with empty success and error listeners, so the response is dropped.
     * Called from every onStart.
     */
    public void fetchRemoteInfo() {
        String url = StringDecoder.decode("", "");
        Request<String> request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley's disk cache lives under the app cache directory.
        File cacheDir = new File(getCacheDir(), "volley");
        try {
            // Package version lookup; the result is not used
            String packageName = getPackageName();
            int versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The queue is built once. Its DiskBasedCache is capped at 5242880 bytes (5 × 1024 × 1024
        // = 5 MB) and uses HurlStack for HTTP.
        if (requestQueue == null) {
            HurlStack stack = new HurlStack();
            BasicNetwork network = new BasicNetwork(stack);
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 5242880), network);
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    /**
     * Returns null, not an empty array, whenever the config cannot be loaded or lacks the servers
     * array. A null config makes the call throw, which the catch turns into null. Callers must be
     * ready for null.
     */
    public final JSONArray loadServerList() {
        try {
            return loadConfig().getJSONArray(StringDecoder.decode("", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the file again on every call, with no caching. onCreate, onClick and
     * applySelectedConfig each call it, directly or through loadServerList. Any failure returns
     * null.
     */
    public final JSONObject loadConfig() {
        File configFile = new File(getFilesDir(), StringDecoder.decode("", ""));
        try {
            // If the config file exists, read the config entry from the zip archive
            if (configFile.exists()) {
                // The zip is opened without a password, so the entry must be readable as stored.
                ZipFile zipFile = new ZipFile(configFile);

                String jsonName = StringDecoder.decode("", "");
                ZipInputStream zipEntries = zipFile.getInputStream(zipFile.getFileHeader(jsonName));

                StringBuilder jsonBuilder = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipEntries));
                    char[] buffer = new char[1024];
                    while (true) {
                        // Reads in chunks of up to 1024 chars. read returns -1 at end of stream,
                        // and the loop also stops on 0.
                        int bytesRead = reader.read(buffer, 0, buffer.length);
                        if (bytesRead <= 0) break;
                        jsonBuilder.append(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    return null;
                } finally {
                    // The finally block closes the archive even when the early return inside the
                    // catch is taken.
                    zipFile.close();
                }

                // Both the zip content and the built-in fallback go through ServerLoader.decode
                // before parsing.
                String cleanedJson = ServerLoader.decode(jsonBuilder.toString());
                return new JSONObject(cleanedJson);
            }

            // Otherwise fall back to the built-in config
            return new JSONObject(
                    ServerLoader.decode(StringDecoder.decode(
                            "",
                            ""
                    ))
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Request code 102 is the one applySelectedConfig uses for VPN permission, and it also calls
     * this method directly once permission is already held. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 102) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // If the user denies the VPN permission dialog, nothing is started.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Start injector service if needed
        if (connectionMode == MODE_INJECTOR) {
            // Mode 0 only starts the injector service. The mode chain below has no branch for 0.
            Intent intent = new Intent(this, InjectorService.class)
                    .setAction(StringDecoder.decode("", ""));
            startService(intent);
        }

        // Handle selected connection mode
        if (connectionMode == 1) {
            prepareVpnConfig();
        } else if (connectionMode == 4 ||
                connectionMode == 5 ||
                connectionMode == 6) {
            startService(new Intent(this, UDPService.class));
        } else if (connectionMode == 7) {
            StringDecoder.decode("", "");
            String state = StringDecoder.decode("", "");
            String message = StringDecoder.decode("", "");
            // Reports CONNECTING through UiHelper before the V2Ray service starts, so the UI
            // changes state at once.
            UiHelper.updateState(state, message, R.string.az, ConnectionLevel.CONNECTING);

            ConfigBuilder.ConfigResult configResult = ConfigBuilder.getInstance().build();

            // The built config is placed in V2RayManager.config before the service is started.
            V2RayManager.config = configResult;
            Intent intent = new Intent(getApplicationContext(), V2RayService.class);
            startService(intent);
        }
    }

    /**
     * Builds a TunnelProfile from a text template, serializes it to a private file, and then
     * starts VPNService. A parse failure anywhere in the first block leaves proxyConfig null.
     */
    public void prepareVpnConfig() {
        SettingsStore settingsStore = settings;
        TunnelProfile proxyConfig = null;

        try {
            ConfigParser configParser = new ConfigParser();
            String sni = settingsStore.getHost();
            // Integer.parseInt rejects a non-numeric stored port with NumberFormatException. That
            // lands in the catch and abandons the profile.
            String port = String.valueOf(Integer.parseInt(SettingsStore.prefs.getString(StringDecoder.decode("", ""), "")));
            // The chosen port depends on settings. Proxy types 3 and 5 use a second port
            // preference. With the boolean flag set, types 5 and 2 switch to the SNI host and a
            // fixed port. Mode 1 overrides the port last, so its preference wins over both earlier
            // choices.
            if (settingsStore.getProxyType() == 3 || settingsStore.getProxyType() == 5) {
                port = String.valueOf(Integer.parseInt(SettingsStore.prefs.getString(StringDecoder.decode("", ""), "")));
            }
            if (SettingsStore.prefs.getBoolean(StringDecoder.decode("", ""), false)) {
                if (settingsStore.getProxyType() == 5 || settingsStore.getProxyType() == 2) {
                    sni = settingsStore.getSniHost();
                    port = StringDecoder.decode("", "");
                }
            }
            if (settingsStore.getMode() == 1) {
                port = String.valueOf(Integer.parseInt(SettingsStore.prefs.getString(StringDecoder.decode("", ""), "")));
            }
            // An empty stored template falls back to settingsStore.defaultConfig.
            String configTemplate = SettingsStore.prefs.getString(StringDecoder.decode("", ""), "");
            if (configTemplate.isEmpty()) {
                configTemplate = settingsStore.defaultConfig;
            }

            // Fills three placeholders in order: host, port, and a value that depends on whether
            // the mode is 1.
            String configText = configTemplate.replace(StringDecoder.decode("", ""), sni).replace(StringDecoder.decode("", ""), port).replace(StringDecoder.decode("", ""), settingsStore.getMode() == 1 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
            ByteArrayInputStream inputStream = new ByteArrayInputStream(configText.getBytes());
            configParser.parseConfig(new InputStreamReader(inputStream));
            TunnelProfile config = configParser.buildProfile();
            config.name = (StringDecoder.decode("", ""));
            config.creatorPackage = (settingsStore.context.getPackageName());
            // useCredentials, set in onClick from the server entry, chooses which pair of
            // preference keys supplies the username and password.
            config.username = settingsStore.useCredentials() ? SettingsStore.prefs.getString(StringDecoder.decode("", ""), "") : SettingsStore.prefs.getString(StringDecoder.decode("", ""), "");
            config.password = settingsStore.useCredentials() ? SettingsStore.prefs.getString(StringDecoder.decode("", ""), "") : SettingsStore.prefs.getString(StringDecoder.decode("", ""), "");
            config.overrideDns = false;
            config.dns1 = StringDecoder.decode("", "");
            config.dns2 = StringDecoder.decode("", "");
            config.useCustomConfig = true;
            // Appends a fixed option and SettingsStore.configSuffix to whatever custom options the
            // parser produced.
            config.customOptions = new StringBuffer().append(config.customOptions)
                    .append(StringDecoder.decode("", "") + SettingsStore.configSuffix).toString();
            proxyConfig = config;
        } catch (Exception e) {
            proxyConfig = null;
        }

        try {
            // The version is bumped before writing, so each saved profile carries a higher version
            // than the last. When building failed, proxyConfig is null, this line throws into the
            // empty catch and no file is written. VPNService is still started.
            proxyConfig.version++;
            FileOutputStream fos = openFileOutput(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(proxyConfig);
            oos.flush();
            oos.close();
        } catch (Exception e) {
        }
        startService(new Intent(this, VPNService.class));
    }
    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and its service
        // bindings stay alive.
        moveTaskToBack(true);
        BackgroundTasks.onMovedToBackground();
    }
    // Compares two dotted version strings part by part
    public final boolean isVersionNewer(String serverVersion, String currentVersion) {
        String[] serverParts = serverVersion.split(StringDecoder.decode("", ""));
        String[] currentParts = currentVersion.split(StringDecoder.decode("", ""));
        int i = 0;
        while (i < serverParts.length && i < currentParts.length &&
                serverParts[i].equals(currentParts[i])) {
            i++;
        }
        if (i < serverParts.length && i < currentParts.length) {
            Integer serverPart = Integer.valueOf(serverParts[i]);
            Integer currentPart = Integer.valueOf(currentParts[i]);
            return Integer.signum(serverPart.compareTo(currentPart)) > 0;
        }
        return Integer.signum(serverParts.length - currentParts.length) > 0;
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.c_) {
            try {
                // Random.nextInt throws when the list is empty, and a null list throws as well.
                // Both end in the catch below as a toast.
                selectedIndex = new Random().nextInt(loadServerList().length());
                JSONObject randomServer;
                // When the saved server name contains the marker, the server is the one at the
                // random index. Otherwise it is the server matching the spinner selection.
                if (settings.getServerName().contains(StringDecoder.decode("", ""))) {
                    randomServer = loadServerList().getJSONObject(selectedIndex);
                } else {
                    randomServer = getSelectedServer();
                }
                // Credentials are turned off when the server has neither key. If only one key is
                // present, getString throws JSONException and the attempt ends with a toast.
                if (!randomServer.has(StringDecoder.decode("", "")) &&
                        !randomServer.has(StringDecoder.decode("", ""))) {
                    settings.setUseCredentials(false);
                } else {
                    String username = randomServer.getString(StringDecoder.decode("", ""));
                    String password = randomServer.getString(StringDecoder.decode("", ""));
                    // An empty username or password also turns credentials off. Only a complete
                    // pair is decoded and saved.
                    if (password.isEmpty() || username.isEmpty()) {
                        settings.setUseCredentials(false);
                    } else {
                        settings.setUseCredentials(true);
                        String decodedUsername = TextCodec.decode(username);
                        SettingsStore.editor.putString(StringDecoder.decode("", ""), decodedUsername).apply();
                        String decodedPassword = TextCodec.decode(password);
                        SettingsStore.editor.putString(StringDecoder.decode("", ""), decodedPassword).apply();
                    }
                }
                // Stores the server and config fields and asks for VPN permission. It may run
                // onActivityResult synchronously before returning.
                applySelectedConfig();
                connectRequested = true;
            } catch (Exception e) {
                showToast(e.toString());
            }
            return;
        }
        if (view.getId() == R.id.d0) {
            toggleConnection();
        }

    }
    /**
     * Copies the chosen server and config into SettingsStore preferences. It sets connectionMode,
     * works out the final host, and then requests VPN permission. Only JSONException is caught
     * here. Other runtime exceptions reach the caller, which is onClick's catch when started by
     * the connect button.
     */
    public final void applySelectedConfig() {
        JSONObject serverConfig;
        try {
            SettingsStore store = SettingsStore.getInstance(this);
            // This checks the name at the current spinner position, while onClick checks the saved
            // server name. The random selectedIndex is used only when the spinner entry contains
            // the marker.
            boolean contains = this.serverEntries.get(this.serverSpinner.getSelectedItemPosition())[0].contains(StringDecoder.decode("", ""));
            if (contains) {
                serverConfig = loadServerList().getJSONObject(this.selectedIndex);
            } else {
                serverConfig = getSelectedServer();
            }
            // Each server field is decoded with TextCodec and has its spaces removed. Missing
            // optional fields decode from "".
            String decodedServerDomain = TextCodec.decode(serverConfig.getString(StringDecoder.decode("", ""))).replace(" ", "");
            String sniValue = TextCodec.decode(serverConfig.optString(StringDecoder.decode("", ""), "")).replace(" ", "");
            String serverIp = TextCodec.decode(serverConfig.optString(StringDecoder.decode("", ""), "")).replace(" ", "");
            String sniValue2 = TextCodec.decode(serverConfig.optString(StringDecoder.decode("", ""), "")).replace(" ", "");
            String serverIp2 = TextCodec.decode(serverConfig.optString(StringDecoder.decode("", ""), "")).replace(" ", "");
            // An empty SNI falls back to the server domain, and so does an empty IP below. With no
            // SNI or IP field, both preferences end up holding the domain.
            if (sniValue.isEmpty()) {
                sniValue = decodedServerDomain;
            }
            SettingsStore.editor.putString(StringDecoder.decode("", ""), sniValue).apply();
            // The host starts as the domain. The config checks below may replace it, and a later
            // setHost always overrides an earlier one.
            store.setHost(decodedServerDomain);
            if (serverIp.isEmpty()) {
                serverIp = decodedServerDomain;
            }
            SettingsStore.editor.putString(StringDecoder.decode("", ""), serverIp).apply();
            String username = serverConfig.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            SettingsStore.editor.putString(StringDecoder.decode("", ""), username).apply();
            String password = serverConfig.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            SettingsStore.editor.putString(StringDecoder.decode("", ""), password).apply();
            String st = serverConfig.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            SettingsStore.editor.putString(StringDecoder.decode("", ""), st).apply();
            String shareUrl = serverConfig.optString(StringDecoder.decode("", ""), "");
            SettingsStore.editor.putString(StringDecoder.decode("", ""), shareUrl).apply();
            JSONObject selectedConfig = (JSONObject) this.configSpinner.getSelectedItem();
            int type = selectedConfig.optInt(StringDecoder.decode("", ""), 0);
            // The config's type becomes the connection mode that onActivityResult and
            // toggleConnection act on.
            this.connectionMode = type;
            SettingsStore.editor.putInt(StringDecoder.decode("", ""), selectedConfig.optInt(StringDecoder.decode("", ""), 0)).apply();
            SettingsStore.editor.putString(StringDecoder.decode("", ""), TextCodec.decode(selectedConfig.optString(StringDecoder.decode("", ""), ""))).apply();
            SettingsStore.editor.putString(StringDecoder.decode("", ""), TextCodec.decode(selectedConfig.getString(StringDecoder.decode("", "")))).apply();
            // A value of 1 selects the store's default host. A value of 2 selects the server's
            // second SNI field, and 3 its second IP field, each only when non-empty. Any other
            // value keeps the domain.
            if (selectedConfig.optInt(StringDecoder.decode("", ""), 0) == 1) {
                serverIp2 = store.getDefaultHost();
                store.setHost(serverIp2);
            } else if (selectedConfig.optInt(StringDecoder.decode("", ""), 0) == 2 && !sniValue2.isEmpty()) {
                store.setHost(sniValue2);
            } else if (selectedConfig.optInt(StringDecoder.decode("", ""), 0) == 3 && !serverIp2.isEmpty()) {
                store.setHost(serverIp2);
            }
            // A non-empty payload overrides every earlier host choice with a formatted value built
            // from the payload and the domain.
            if (selectedConfig.has(StringDecoder.decode("", ""))) {
                String decodedPayload = TextCodec.decode(selectedConfig.getString(StringDecoder.decode("", "")));
                if (!decodedPayload.isEmpty()) {
                    store.setHost(String.format(StringDecoder.decode("", ""), decodedPayload, decodedServerDomain));
                }
            }
            int eliteProxyType = selectedConfig.getInt(StringDecoder.decode("", ""));
            SettingsStore.editor.putInt(StringDecoder.decode("", ""), eliteProxyType).apply();
            SettingsStore.editor.putString(StringDecoder.decode("", ""), selectedConfig.getString(StringDecoder.decode("", ""))).apply();
            String proxypass = TextCodec.decode(selectedConfig.getString(StringDecoder.decode("", ""))).toLowerCase();
            // Saves true when the lowercased, decoded field contains any one of six marker
            // substrings.
            SettingsStore.editor.putBoolean(StringDecoder.decode("", ""), proxypass.contains(StringDecoder.decode("", "")) || proxypass.contains(StringDecoder.decode("", "")) || proxypass.contains(StringDecoder.decode("", "")) || proxypass.contains(StringDecoder.decode("", "")) || proxypass.contains(StringDecoder.decode("", "")) || proxypass.contains(StringDecoder.decode("", ""))).apply();
            // The SNI host is set only for proxy types 2 and 5. It comes from the nested payload
            // object unless that text is empty or contains the marker. Without the nested object,
            // the domain is used and the delay preference gets a fixed value.
            if (eliteProxyType == 2 || eliteProxyType == 5) {
                if (selectedConfig.has(StringDecoder.decode("", ""))) {
                    JSONObject payloadConfig = selectedConfig.getJSONObject(StringDecoder.decode("", ""));
                    String payloadStr = TextCodec.decode(payloadConfig.getString(StringDecoder.decode("", "")));
                    String delayStr = payloadConfig.getString(StringDecoder.decode("", ""));
                    SettingsStore.editor.putString(StringDecoder.decode("", ""), delayStr).apply();
                    if (payloadStr.contains(StringDecoder.decode("", "")) || payloadStr.isEmpty()) {
                        store.setSniHost(decodedServerDomain);
                    } else {
                        store.setSniHost(payloadStr);
                    }
                } else {
                    store.setSniHost(decodedServerDomain);
                    SettingsStore.editor.putString(StringDecoder.decode("", ""), StringDecoder.decode("", "")).apply();
                }
            }
            // MTU and DNS are saved only when the config has them. Otherwise the earlier saved
            // values remain.
            if (selectedConfig.has(StringDecoder.decode("", ""))) {
                String mtu = TextCodec.decode(selectedConfig.getString(StringDecoder.decode("", "")));
                SettingsStore.editor.putString(StringDecoder.decode("", ""), mtu).apply();
            }
            if (selectedConfig.has(StringDecoder.decode("", ""))) {
                String dns = TextCodec.decode(selectedConfig.getString(StringDecoder.decode("", "")));
                SettingsStore.editor.putString(StringDecoder.decode("", ""), dns).apply();
            }
            // VpnService.prepare returns null when permission is already granted. Both branches
            // then reach onActivityResult with code 102, so the service start logic exists in one
            // place.
            Intent vpnIntent = VpnService.prepare(this);
            if (vpnIntent != null) {
                startActivityForResult(vpnIntent, 102);
            } else {
                onActivityResult(102, RESULT_OK, null);
            }
        } catch (JSONException e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Mirrors the start logic. Modes 0 and 1 take the injector/VPNService branch, 4 to 6 stop the
     * UDP tunnel, and 7 stops V2Ray. Other modes do nothing.
     */
    public final void toggleConnection() {
        if (connectionMode != MODE_INJECTOR && connectionMode != 1) {
            if (connectionMode == 4 || connectionMode == 5 || connectionMode == 6) {
                if (udpService != null) {
                    udpService.stopTunnel();
                }
            } else if (connectionMode == 7) {
                // The controller is held only softly. If it has been cleared, no stop call is
                // made.
                SoftReference<V2RayController> softReference = V2RayManager.controllerRef;
                if (softReference != null) {
                    V2RayController controller = softReference.get();
                    if (controller != null) {
                        controller.stop();
                    }
                }
            }
        } else {
            // The proxy flag is cleared even when the injector service is not bound or not
            // running.
            ProxyServer.running = false;
            if (injectorService != null && InjectorService.running) {
                // The running flag is cleared and the state reset before shutdown begins. The
                // shutdown runs on its own thread, so the main thread does not wait for it.
                InjectorService.running = false;
                injectorService.updateStatus(StringDecoder.decode("", ""));
                injectorService.state = 0;
                new Thread(new InjectorShutdownTask(injectorService)).start();
                // Passing true also removes the service's foreground notification before the
                // service stops itself.
                injectorService.stopForeground(true);
                injectorService.stopSelf();
            }
            // VPNService is stopped in both mode 0 and mode 1, whether or not the injector branch
            // above ran.
            stopService(new Intent(this, VPNService.class));
        }
    }

    /**
     * Finds the server whose name equals the spinner's current entry. When nothing matches, for
     * example at the placeholder position, it falls back to the first server. Throws when the list
     * is null or empty.
     */
    public final JSONObject getSelectedServer() throws JSONException {
        JSONArray servers = loadServerList();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            if (server.getString(StringDecoder.decode("", ""))
                    .equals(serverEntries.get(serverSpinner.getSelectedItemPosition())[0])) {
                return server;
            }
        }
        return servers.getJSONObject(0);
    }

    /**
     * true is the idle layout: connect visible, disconnect hidden, both spinners editable. false
     * swaps the buttons and locks the spinners so the selection cannot change during a connection.
     */
    public final void setControlsEnabled(boolean enabled) {
        if (enabled) {
            connectButton.setVisibility(View.VISIBLE);
            disconnectButton.setVisibility(View.GONE);
        } else {
            connectButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
        }
        serverSpinner.setEnabled(enabled);
        configSpinner.setEnabled(enabled);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The positive button has no listener, so clicking it just dismisses the dialog.
     */
    public final void showAlert(String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        builder.setTitle(
                StringDecoder.decode("", ""));

        builder.setMessage(message);

        builder.setPositiveButton(
                StringDecoder.decode("", ""), null);

        builder.create().show();
    }

    @Override
    public void onDestroy() {
        // Stops the ad, the once-a-second status timer and the request queue so none of them keep
        // running after the screen is gone.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // Each unbind matches a bind in onCreate. The fields are cleared by hand because
        // onServiceDisconnected is not called on an explicit unbind.
        unbindService(timerConnection);
        timerService = null;
        unbindService(injectorConnection);
        injectorService = null;
        unbindService(udpConnection);
        udpService = null;
        super.onDestroy();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reset each time the screen becomes visible. The remote request is also sent again on
        // every start.
        isPaused = false;
        fetchRemoteInfo();
    }

}
