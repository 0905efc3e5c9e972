/*
 * Shows each JSON config entry in a spinner by the text that optString reads under a decoded key,
 * so an entry without that key shows as an empty row.
 */
package adapters;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

import strings.StringDecoder;

public class ConfigListAdapter extends LabelAdapter<JSONObject> {

    public ConfigListAdapter(Context context, List<JSONObject> entries) {
        super(context, entries);
    }

    @Override
    String label(JSONObject entry) {
        return entry.optString(StringDecoder.decode("", ""));
    }
}
