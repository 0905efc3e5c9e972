/*
 * Forwards a click to the connect button while it is visible, otherwise to the disconnect button,
 * so that button's own click listener runs.
 */
package listeners;

import android.view.View;

import com.belnono.tunnel.activities.MainActivity;

// Clicks whichever of connect and disconnect is shown
public class ConnectClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public ConnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        (activity.connectButton.getVisibility() == View.VISIBLE ? activity.connectButton : activity.disconnectButton).performClick();
    }
}
