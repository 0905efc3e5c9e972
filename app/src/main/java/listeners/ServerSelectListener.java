/*
 * Saves the first element of the picked server entry as the server name whenever the server
 * spinner's selection changes.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.belnono.tunnel.activities.MainActivity;

public class ServerSelectListener implements AdapterView.OnItemSelectedListener {

    private final MainActivity activity;

    public ServerSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // No bounds check here, so serverEntries must hold every position the spinner can report.
        activity.settings.setServerName(activity.serverEntries.get(position)[0]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
