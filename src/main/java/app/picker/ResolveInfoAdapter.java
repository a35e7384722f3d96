/*
 * ArrayAdapter that binds each ResolveInfo to a row showing its icon and label, both loaded from
 * the PackageManager each time the row is bound. A convertView passed in is reused; otherwise a
 * new row is inflated.
 */
package app.picker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.log.Log2;
import jp.co.fenrovex.oip.android.opal.R;

public class ResolveInfoAdapter extends ArrayAdapter<ResolveInfo> {
    public LayoutInflater inflater;
    public List<ResolveInfo> items;
    public PackageManager packageManager;

    public ResolveInfoAdapter(Context context, List<ResolveInfo> objects) {
        // This class never uses the 0 layout argument, since getView inflates its own rows; items
        // keeps the same list for lookups by position.
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = objects;
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveInfo resolveInfo;
        if (convertView == null) {
            convertView = inflater.inflate(2131492947, parent, false);
        }
        // Any exception while binding, such as a missing view or an out-of-range position, is
        // logged, and the row is returned with whatever content it already had.
        try {
            ImageView imageView = convertView.findViewById(R.id.printer_icon_image);
            TextView textView = convertView.findViewById(R.id.name);

            resolveInfo = items.get(position);
            Drawable icon = resolveInfo.loadIcon(packageManager);
            imageView.setImageDrawable(icon);
            CharSequence title = resolveInfo.loadLabel(packageManager);
            textView.setText(title);
        } catch (Exception e) {
            Log2.printTrace(e);
        }
        return convertView;
    }
}
