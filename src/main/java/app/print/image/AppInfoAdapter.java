package app.print.image;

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

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Sharing application icon adapter.
 */
public class AppInfoAdapter extends ArrayAdapter<ResolveInfo> {
    public List<ResolveInfo> resolveInfos;
    public LayoutInflater inflater;
    public PackageManager packageManager;

    /**
     * Initialize this adapter.
     *
     * @param context          context holding the views using this adapter
     * @param resolveInfoList  list of the activities to show
     */
    public AppInfoAdapter(Context context, List<ResolveInfo> resolveInfoList) {
        // The same list backs ArrayAdapter's count and resolveInfos, so both always agree.
        super(context, 0, resolveInfoList);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resolveInfos = resolveInfoList;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Load a view to be used as alternative view.
     * @param position list position
     * @param convertView old {@link View}
     * @param parent parent listview
     * @return new {@link View}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (convertView == null) {
            // Inflated with no parent, so the root's layout params from XML are not applied.
            rowView = inflater.inflate(R.layout.content_share_dialog, null);
        }
        // Any failure while loading the icon or label is swallowed. A recycled row then keeps the
        // icon and name it showed before.
        try {

            ImageView iconView = rowView.findViewById(R.id.shareImageView);
            TextView nameView = rowView.findViewById(R.id.shareTextView);

            Drawable packageIcon = this.resolveInfos.get(position)
                    .loadIcon(this.packageManager);
            CharSequence packageName = this.resolveInfos.get(position)
                    .loadLabel(this.packageManager);

            iconView.setImageDrawable(packageIcon);
            nameView.setText(packageName);
        } catch (Exception e) {
            e.toString();
        }

        return rowView;
    }

}
