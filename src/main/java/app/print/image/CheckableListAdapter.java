/*
 * Backs a list of rows, each with a title, an optional subtitle and a check mark, held in four
 * parallel lists indexed by insertion order. Rows can be hidden with setEnabled: getCount counts
 * only enabled rows, and findRealPosition turns a visible position into a full-list index, which
 * getView, getItem and getItemId all use. setChecked and setEnabled take full-list indices, not
 * visible positions. The constructor picks a one-line or two-line row layout once.
 */
package app.print.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CheckableListAdapter extends BaseAdapter{
    public static class CheckableViewHolder{
        public TextView title;
        public TextView subtitle;
        public ImageView checkMark;
    }

    /**
     * These four lists must stay the same length and order; addItem appends to each of them, and
     * getView reads all four at the same index.
     */
    public List<Boolean> checked;
    public List<Boolean> enabled;
    public LayoutInflater inflater;
    public int layoutResId;
    public List<String> subtitles;
    public List<String> titles;

    public CheckableListAdapter(Context context, boolean isTwoLine) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.enabled = new ArrayList();
        this.titles = new ArrayList();
        this.subtitles = new ArrayList();
        this.checked = new ArrayList();
        this.layoutResId = isTwoLine ? R.layout.list_item_two_line : R.layout.list_item_one_line;
    }

    public void addItem(String title, String subtitle) {
        this.enabled.add(true);
        this.titles.add(title);
        this.subtitles.add(subtitle);
        this.checked.add(false);
    }

    // Maps a position among the enabled items to its index in the full lists
    public final int findRealPosition(int position) {
        // Example: enabled is [true, false, true] and position is 1; index 0 drops remaining to 0,
        // index 1 is skipped, and index 2 drops it to -1, so 2 is returned.
        int realIndex = 0;
        Iterator<Boolean> iterator = this.enabled.iterator();
        int remaining = position;
        while(iterator.hasNext()) {
            Object value = iterator.next();
            if(((Boolean)value).booleanValue()) {
                --remaining;
                if(remaining < 0) {
                    return realIndex;
                }
            }

            ++realIndex;
        }

        // Reached only when position is not below the number of enabled rows, giving
        // enabled.size(), which is past the end of every list.
        return realIndex;
    }

    /**
     * Both setters index the full lists, so a position from the list view must go through
     * findRealPosition first once any row is disabled.
     */
    public void setChecked(int position, boolean on) {
        this.checked.set(position, on);
    }

    public void setEnabled(int position, boolean on) {
        this.enabled.set(position, on);
    }

    @Override
    public int getCount() {
        return Collections.frequency(this.enabled, Boolean.TRUE);
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed full-list index, not the title, so callers get the index into titles
        // and the other lists.
        return this.findRealPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return ((long)this.findRealPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CheckableViewHolder viewHolder;
        // A null convertView means a fresh row; otherwise the recycled row's holder is reused and
        // every field is rewritten below.
        if(convertView == null) {
            view = this.inflater.inflate(this.layoutResId, null);
            viewHolder = new CheckableViewHolder();
            viewHolder.title = ((TextView)view.findViewById(R.id.listItemTitle));
            viewHolder.subtitle = ((TextView)view.findViewById(R.id.listItemSubtitle));
            viewHolder.checkMark = ((ImageView)view.findViewById(R.id.checkMark));
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (CheckableViewHolder)view.getTag();
        }

        int realPosition = this.findRealPosition(position);
        // A null title hides the view instead of leaving text from the row this view showed
        // before.
        if(this.titles.get(realPosition) != null) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(this.titles.get(realPosition));
        }
        else {
            viewHolder.title.setVisibility(View.GONE);
        }

        if(this.subtitles.get(realPosition) != null) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(this.subtitles.get(realPosition));
        }
        else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        // The null check avoids an unboxing exception if a null was stored through setChecked.
        if(this.checked.get(realPosition) != null && ((boolean)(this.checked.get(realPosition)))) {
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.checkMark.setVisibility(View.GONE);
        }

        return view;
    }
}
