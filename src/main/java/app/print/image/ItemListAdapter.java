/*
 * Shows WiFi networks as a list of their names. The networks are kept in this adapter's own
 * synchronized list rather than in the ArrayAdapter's storage, so count, item and row lookups all
 * read that list.
 */
package app.print.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printer.wifi.setup.WifiNetwork;

/**
 * Adapter , which connects a WiFi network objects set with a representation (item list) in the user interface.
 */
public class ItemListAdapter extends ArrayAdapter<WifiNetwork> {

    public final List<WifiNetwork> items;
    public LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        super(context, 0);
        // Each call on this list is synchronized. The superclass gets no items, so the overridden
        // lookups are what the list uses.
        this.items = Collections.synchronizedList(new ArrayList<WifiNetwork>());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void clear() {
        // Empties only this list, leaving the superclass storage untouched, and sends no change
        // notification.
        this.items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    @Nullable
    public WifiNetwork getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items shift.
        return position;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.content_wifi_list, parent, false);
        }
        // Rows are recycled across positions, so the background is reset on every call, not only
        // when a row is inflated.
        if (position == 0) {
            rowView.setBackgroundResource(R.drawable.list_item_state_default_top);
        } else {
            rowView.setBackgroundResource(R.drawable.list_item_state_default);
        }
        TextView itemText = rowView.findViewById(R.id.itemText);
        itemText.setText(items.get(position).getName());
        return rowView;
    }

}
