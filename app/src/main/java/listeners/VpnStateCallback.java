/*
 * Each update is moved onto the UI thread, where the state text goes to the status label and the
 * notification is reposted.
 */
package listeners;

import android.content.Intent;

import com.belnono.tunnel.activities.MainActivity;

import core.ConnectionLevel;
import core.UiHelper;

// Shows the tunnel's state on the main screen and in the notification
public class VpnStateCallback implements UiHelper.StateListener {

    private final MainActivity activity;

    public VpnStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateState(final String state, String message, int resId, final ConnectionLevel level, Intent extra) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.statusLabel.setText(state);
                // Passes true only for NOT_CONNECTED, so both CONNECTING and CONNECTED disable the
                // controls.
                activity.setControlsEnabled(level == ConnectionLevel.NOT_CONNECTED);
                activity.statusNotifier.show(state);
            }
        });
    }
}
