/*
 * Shows each server entry in a spinner by its first element, the same element ServerSelectListener
 * saves as the server name.
 */
package adapters;

import android.content.Context;

import java.util.List;

public class ServerListAdapter extends LabelAdapter<String[]> {

    public ServerListAdapter(Context context, List<String[]> entries) {
        super(context, entries);
    }

    @Override
    String label(String[] entry) {
        return entry[0];
    }
}
