/*
 * ArrayAdapter that shows each string of its list in its own row. Each row is inflated from
 * listview_text_body, and the string is written into that layout's lv_text TextView.
 */
package app.velvanex.binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class SetupItemAdapter extends ArrayAdapter<String> {

    public List<String> items;
    public LayoutInflater inflater;

    public SetupItemAdapter(@NonNull Context context,  @NonNull List<String> objects) {
        // Resource id 0 is passed because getView is overridden and inflates its own layout.
        super(context, 0, objects);
        this.items = objects;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView is inflated. attachToRoot is
        // false because the list view adds the row to the parent itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_text_body, parent, false);
        }

        String item = items.get(position);

        // The text is set on both new and recycled rows, so a reused row never keeps the text of
        // an earlier position.
        TextView txtline = convertView.findViewById(R.id.lv_text);
        txtline.setText(item);

        return convertView;
    }
}
