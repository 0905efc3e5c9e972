/*
 * Saves the name of the picked config entry to settings whenever the config spinner's selection
 * changes; positions index the activity's configEntries in spinner order.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.belnono.tunnel.activities.MainActivity;

import strings.StringDecoder;
import util.SettingsStore;

public class ConfigSelectListener implements AdapterView.OnItemSelectedListener {

    private final MainActivity activity;

    public ConfigSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The host may report a selection in a list that is still empty
        if (position < activity.configEntries.size()) {
            // optString gives an empty string for an entry without that key, and that empty name
            // is saved; apply() writes in the background.
            String name = activity.configEntries.get(position).optString(StringDecoder.decode("", ""));
            SettingsStore.editor.putString(StringDecoder.decode("", ""), name).apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
