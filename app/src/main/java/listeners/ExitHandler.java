/*
 * A UiHelper listener that ignores every level but NOT_CONNECTED and, on the UI thread, shows the
 * message as an alert only while the activity's connectRequested flag is set.
 */
package listeners;

import android.content.Intent;

import com.belnono.tunnel.activities.MainActivity;

import core.ConnectionLevel;
import core.UiHelper;

// Tells the user why a session that they asked for has ended
public class ExitHandler implements UiHelper.StateListener {

    private final MainActivity activity;

    public ExitHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateState(String state, final String message, int resId, ConnectionLevel level, Intent extra) {
        if (level != ConnectionLevel.NOT_CONNECTED) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before the alert means only the first NOT_CONNECTED after a
                // connect request shows one; later ones find it false.
                if (activity.connectRequested) {
                    activity.connectRequested = false;
                    activity.showAlert(message);
                }
            }
        });
    }
}
