/*
 * Starts the platform's VPN settings screen from the activity; startActivity throws
 * ActivityNotFoundException on a device that has no such screen.
 */
package listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.belnono.tunnel.activities.MainActivity;

// Opens the system's VPN settings
public class SettingsClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
    }
}
