/*
 * Lists title/subtitle pairs keyed by row index, using a large or compact row layout chosen at
 * construction. Rows cache their two text views in a ViewHolder tag. A missing title or subtitle
 * hides its view.
 */
package app.print.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class LabelListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Map<Integer, String> titles;
    public Map<Integer, String> subtitles;

    public int layoutId;

    public LabelListAdapter(Context context, boolean large) {
        this.inflater = LayoutInflater.from(context);
        this.titles = new HashMap<Integer, String>();
        this.subtitles = new HashMap<Integer, String>();
        if (large) {
            layoutId = R.layout.content_statemessage;
        } else {
            layoutId = R.layout.content_statemessage_end;
        }
    }

    public void addEntry(String title, String subtitle) {
        // Each map uses its own size as the next key. If setSubtitle has added keys beyond the
        // titles, the two can drift apart. For example, with subtitles at keys 0 and 5 and one
        // title, the next pair lands at title 1 but subtitle 2.
        titles.put(titles.size(), title);
        subtitles.put(subtitles.size(), subtitle);
    }

    /**
     * Replaces a row's subtitle or adds one at any index. Indexes at or past the title count are
     * never shown.
     */
    public void setSubtitle(int index, String subtitle) {
        subtitles.put(index, subtitle);
    }

    @Override
    public int getCount() {
        // The row count comes from the titles alone.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the stored strings.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            viewHolder = new ViewHolder();

            // cache the views
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.label_title);
            viewHolder.subtitle = (TextView) convertView
                    .findViewById(R.id.label_subtitle);
            // link the cached views to the convertview
            convertView.setTag(viewHolder);

        } else {
            // Get the ViewHolder back to get fast access to the TextViews
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The null check covers both a missing key and a stored null. Visibility is set on every
        // call because rows are recycled.
        if (titles.get(position) == null) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(titles.get(position));
        }
        if (subtitles.get(position) == null) {
            viewHolder.subtitle.setVisibility(View.GONE);
        } else {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(subtitles.get(position));
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }
}
