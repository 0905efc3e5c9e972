/*
 * Subclasses supply only label(); the closed spinner and its drop-down both reuse ArrayAdapter's
 * single text row and replace its text with that label.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// A spinner adapter that shows each entry by its label
abstract class LabelAdapter<T> extends ArrayAdapter<T> {

    LabelAdapter(Context context, List<T> entries) {
        super(context, android.R.layout.simple_spinner_dropdown_item, entries);
    }

    abstract String label(T entry);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_spinner_dropdown_item is a lone TextView, which
        // ArrayAdapter first fills with toString() before the label overwrites it.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(label(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
