package util;

import org.json.JSONArray;
import org.json.JSONObject;

// Builds the V2Ray client config for the saved host and SNI host
public class ConfigBuilder {

    public static class ConfigResult {
        public final boolean success;
        public final String config;

        ConfigResult(boolean success, String config) {
            this.success = success;
            this.config = config;
        }
    }

    private static final ConfigBuilder INSTANCE = new ConfigBuilder();

    public static ConfigBuilder getInstance() {
        return INSTANCE;
    }

    public ConfigResult build() {
        try {
            String host = SettingsStore.instance.getHost();
            // An empty saved host gives a failed result rather than a config with no address.
            if (host.isEmpty()) {
                return new ConfigResult(false, null);
            }
            String sni = SettingsStore.instance.getSniHost();
            JSONObject inbound = new JSONObject().put("protocol", "socks").put("listen", "127.0.0.1").put("port", 10808);
            JSONObject server = new JSONObject().put("address", host).put("port", 443);
            JSONObject outbound = new JSONObject().put("protocol", "vmess")
                    .put("settings", new JSONObject().put("vnext", new JSONArray().put(server)))
                    .put("streamSettings", new JSONObject().put("network", "ws").put("security", "tls")
                            .put("tlsSettings", new JSONObject().put("serverName", sni.isEmpty() ? host : sni)));
            JSONObject config = new JSONObject().put("inbounds", new JSONArray().put(inbound))
                    .put("outbounds", new JSONArray().put(outbound));
            return new ConfigResult(true, config.toString());
        } catch (Exception e) {
            return new ConfigResult(false, null);
        }
    }
}
