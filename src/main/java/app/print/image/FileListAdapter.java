/*
 * Shows ShareInfo entries, each row with a name, a thumbnail loaded through UrlImageView, a
 * progress bar, a check mark and a folder icon. The hasThumbnail flag serves as the selection
 * mark: getView shows the check mark for it, getSelectedCount counts it and clearSelection resets
 * it. getView tags the progress bar with "Progress_" plus the title, and the load callback finds
 * both the image and the progress bar by tag under the parent, so it updates whichever row holds
 * those tags at that time. getCount and getSelectedCount treat a null items list as empty, while
 * the other methods expect it set.
 */
package app.print.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.menu.ShareInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.UrlImageView;

public class FileListAdapter extends BaseAdapter
{
    public static class FileViewHolder
    {
        public TextView name;
        public UrlImageView icon;
        public ImageView checkMark;
        public ProgressBar progress;
        public ImageView folderIcon;

        public FileViewHolder (View view)
        {
            this.name = (TextView)view.findViewById(R.id.name);
            this.icon = (UrlImageView)view.findViewById(2131296568);
            this.checkMark = (ImageView)view.findViewById(R.id.checkMark);
            this.progress = (ProgressBar) view.findViewById(R.id.thumbprogress);
            this.folderIcon = (ImageView)view.findViewById(R.id.ic_folder);
        }
    }
    public LayoutInflater inflater;

    public FileListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void clearSelection() {
        for(int i = 0; i < this.items.size(); i++) {
            if(this.items.get(i).hasThumbnail) {
                this.items.get(i).hasThumbnail = false;
            }
        }
    }

    public int getSelectedCount() {
        if(this.items == null) {
            return 0;
        }

        int count = 0;
        Iterator<ShareInfo> iterator = this.items.iterator();
        while(iterator.hasNext()) {
            if(iterator.next().hasThumbnail) {
                ++count;
            }
        }

        return count;
    }

    @Override
    public int getCount() {
        if(this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    /**
     * Set directly by callers; the adapter reads this list in place, so a caller that changes it
     * should then call notifyDataSetChanged.
     */
    public ArrayList<ShareInfo> items;

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so it changes if items are reordered.
        return ((long)index);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        FileViewHolder holder = null;

        if(convertView == null) {
            view = this.inflater.inflate(R.layout.list_item_sharefiles, null);
            holder = new FileViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (FileViewHolder)view.getTag();
        }

        // The spinner shows and the old image hides until the callback runs, so a recycled row
        // never briefly shows the previous row's bitmap.
        holder.progress.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.INVISIBLE);
        // The row's text comes from mimeType, the load URL from fileName and the type passed to
        // load from subject.
        String name = this.items.get(position).mimeType;
        holder.name.setText(name);
        final String url = this.items.get(position).fileName;
        UrlImageView imageView = holder.icon;
        String title = this.items.get(position).title;
        String mimeType = this.items.get(position).subject;
        ProgressBar progressBar = holder.progress;
        StringBuilder sb = new StringBuilder();
        sb.append("Progress_");
        sb.append(title);
        // This tag must match the one the callback builds from thumbnailObj, which holds when the
        // callback passes back this same title.
        progressBar.setTag(sb.toString());
        imageView.load(url, title, mimeType, holder.progress, new UrlImageView.ImageLoadTask.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Object thumbnailObj, Bitmap downloadedImage) {
                // Looking up by tag under the parent, rather than using this holder, means a row
                // recycled for a different title is left alone, and a row no longer on screen is
                // skipped.
                View view = parent.findViewWithTag(thumbnailObj);
                if(view != null && (view instanceof UrlImageView)) {
                    // A null bitmap means no image arrived, so the default drawable is shown
                    // instead.
                    if(downloadedImage == null) {
                        ((UrlImageView)view).setImageResource(R.drawable.default_image);
                    }
                    else {
                        ((UrlImageView)view).setImageBitmap(downloadedImage);
                    }
                    view.setVisibility(View.VISIBLE);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("Progress_");
                sb.append(thumbnailObj);
                view = parent.findViewWithTag(sb.toString());

                if(view != null && (view instanceof ProgressBar)) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        if(this.items.get(position).hasThumbnail) {
            holder.checkMark.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        // Only the exact subject "text/directory" marks a folder; every other value hides the
        // icon.
        if("text/directory".equals(this.items.get(position).subject)) {
            holder.folderIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.folderIcon.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
