/*
 * Spinner adapter that shows each string in the platform's simple spinner row. It sizes the text
 * to match a reference TextView, for both the closed view and the dropdown.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextSpinnerAdapter extends ArrayAdapter<String> {
    public List<String> items = new ArrayList<>();
    public Context context;
    public TextView textView;

    public TextSpinnerAdapter(Context context, int textViewResourceId, List objects, TextView textView) {
        super(context, textViewResourceId, objects);
        // items is the same list handed to ArrayAdapter, so changes made through the adapter also
        // show up here.
        items = objects;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given; a recycled row is reused with new text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView item = ((TextView) convertView.findViewById(android.R.id.text1));
        item.setText(items.get(position));
        // getTextSize returns pixels, so applying the size in COMPLEX_UNIT_PX copies it exactly;
        // textView must be non-null.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView item = ((TextView) convertView.findViewById(android.R.id.text1));
        item.setText(items.get(position));
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
        return convertView;
    }
}
