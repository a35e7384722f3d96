/*
 * String list adapter that keeps the base ArrayAdapter's row views but restyles each one with the
 * off_black colour and the text_size_lmmm dimension, both read from a separate resource context.
 */
package app.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Colored array adapter.
 */
public class ColoredArrayAdapter extends ArrayAdapter<String> {

    public final Context context;

    /**
     * コンストラクタ.
     * @param context context
     * @param textViewResourceId textViewResourceId
     * @param objects objects
     * @param resourceContext context the colour and text size are read from
     */
    public ColoredArrayAdapter(Context context,
                               int textViewResourceId, String[] objects, Context resourceContext) {
        super(context, textViewResourceId, objects);
        // The field holds resourceContext, not the inflating context passed to super, so colours
        // and sizes come from whichever context the caller chose for styling.
        this.context = resourceContext;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        if (null != view) {
            view.setTextColor(context.getResources().getColor(R.color.off_black));
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; the plain setTextSize overload
            // would read the value as sp and scale it again.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_lmmm));
        }
        return view;
    }
}
