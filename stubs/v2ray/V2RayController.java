// Stand-in for the V2Ray core, which cannot be had here: it keeps the session's state and proxies nothing.
package v2ray;

public class V2RayController {

    private final Runnable onStopped;
    private String config;

    public V2RayController(Runnable onStopped) {
        this.onStopped = onStopped;
    }

    public void start(String config) {
        this.config = config;
    }

    public void stop() {
        if (config != null) {
            config = null;
            onStopped.run();
        }
    }

    public boolean isRunning() {
        return config != null;
    }
}
