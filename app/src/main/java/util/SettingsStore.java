/*
 * Wraps one SharedPreferences from MiscUtils behind a per-application singleton; getInstance also
 * fills the static prefs and editor that other classes use directly. Getters fall back to empty
 * text, false or 0, and setters write through the shared editor with apply(), which saves in the
 * background. Reading prefs, editor or instance before any getInstance call gives null.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.types.MiscUtils;
import strings.StringDecoder;

public class SettingsStore {

    /**
     * Package-private so ConfigBuilder can read it without a Context; null until the first
     * getInstance.
     */
    static SettingsStore instance;
    public static SharedPreferences prefs;
    /**
     * One editor shared by every setter and by other classes; apply() commits every pending change
     * in it, including edits made elsewhere.
     */
    public static SharedPreferences.Editor editor;
    public static String configSuffix = StringDecoder.decode("", "");
    public final Context context;
    public String defaultConfig = StringDecoder.decode("", "");

    private SettingsStore(Context context) {
        this.context = context;
        prefs = MiscUtils.getSharedPreferences(context);
        editor = prefs.edit();
    }

    // One store for the application
    public static synchronized SettingsStore getInstance(Context context) {
        // Keyed to the application context, so calls from different activities share one store; a
        // different application context gets a new store, and its constructor reassigns prefs and
        // editor.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * getMode and getProxyType each read an int under a decoded key and default to 0.
     */
    public int getMode() {
        return prefs.getInt(StringDecoder.decode("", ""), 0);
    }

    public int getProxyType() {
        return prefs.getInt(StringDecoder.decode("", ""), 0);
    }

    public String getServerName() {
        return prefs.getString("serverName", "");
    }

    public void setServerName(String name) {
        editor.putString("serverName", name).apply();
    }

    public String getHost() {
        return prefs.getString("host", "");
    }

    public void setHost(String host) {
        editor.putString("host", host).apply();
    }

    public String getSniHost() {
        return prefs.getString("sniHost", "");
    }

    public void setSniHost(String host) {
        editor.putString("sniHost", host).apply();
    }

    public boolean useCredentials() {
        return prefs.getBoolean("useCredentials", false);
    }

    public void setUseCredentials(boolean use) {
        editor.putBoolean("useCredentials", use).apply();
    }

    public String getDefaultHost() {
        return StringDecoder.decode("", "");
    }
}
