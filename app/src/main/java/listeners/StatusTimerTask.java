/*
 * A TimerTask that, each time it runs, enables or disables the activity's connect button on the UI
 * thread.
 */
package listeners;

import com.belnono.tunnel.activities.MainActivity;

import java.util.TimerTask;

import util.ConfigBuilder;

// In V2Ray mode, connect works only while the V2Ray config could be built
public class StatusTimerTask extends TimerTask {

    private final MainActivity activity;
    private final ConfigBuilder.ConfigResult configResult;

    public StatusTimerTask(MainActivity activity, ConfigBuilder.ConfigResult configResult) {
        this.activity = activity;
        this.configResult = configResult;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabled in every mode but 7; in mode 7 it follows the result given at
                // construction, which never changes, so a rebuilt config needs a new task.
                activity.connectButton.setEnabled(activity.connectionMode != 7 || configResult.success);
            }
        });
    }
}
