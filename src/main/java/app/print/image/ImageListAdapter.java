/*
 * Shows ShareTextInfo entries as rows of text with a thumbnail loaded through UrlImageView and a
 * progress bar. Each row's body is both its displayed text and the key used for tags: getView tags
 * the progress bar with "Progress_" plus the body, and the load callback finds the image and
 * progress bar by tag under the parent, updating whichever row holds them at that time. getCount
 * treats a null items list as empty, while getItem and getView expect it set.
 */
package app.print.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.menu.ShareTextInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.UrlImageView;

public class ImageListAdapter extends BaseAdapter
{
    public static class ImageViewHolder
    {
        public TextView title;
        public UrlImageView thumbnail;
        public ProgressBar progress;

        public ImageViewHolder(View view) {
            super();
            this.title = (TextView)view.findViewById(R.id.nameTextView);
            this.thumbnail = (UrlImageView)view.findViewById(androidx.core.R.id.icon);
            this.progress = (ProgressBar)view.findViewById(R.id.thumbprogress);
        }
    }

    public LayoutInflater inflater;
    public ArrayList<ShareTextInfo> items;
    public Handler mainHandler;

    public ImageListAdapter(Context context) {
        super();
        // The handler is bound to the main looper, so anything posted through it runs on the UI
        // thread whatever thread posts it.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so it shifts when items change order.
        return ((long)index);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        ImageViewHolder viewHolder = null;
        if(convertView == null) {
            view = this.inflater.inflate(R.layout.list_item_text, null);
            viewHolder = new ImageViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            view = convertView;
            viewHolder = (ImageViewHolder)view.getTag();
        }

        // The spinner shows and the old thumbnail hides until the callback runs, so a recycled row
        // does not keep the previous image.
        viewHolder.progress.setVisibility(View.VISIBLE);
        viewHolder.thumbnail.setVisibility(View.INVISIBLE);
        String name = this.items.get(position).body;
        viewHolder.title.setText(name);
        final String url = this.items.get(position).link;
        UrlImageView imageView = viewHolder.thumbnail;
        // If two items share a body, their tags match, and findViewWithTag returns the first
        // matching view it finds, which may belong to the other row.
        String title = this.items.get(position).body;
        ProgressBar progressBar = viewHolder.progress;
        StringBuilder sb = new StringBuilder();
        sb.append("Progress_");
        sb.append(title);
        progressBar.setTag(sb.toString());
        // The type argument is an empty string here, unlike FileListAdapter, which passes the
        // item's subject.
        imageView.load(url, title, "", viewHolder.progress, new UrlImageView.ImageLoadTask.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Object thumbnailObj, Bitmap downloadedImage) {
                View view = parent.findViewWithTag(thumbnailObj);
                if(view != null && (view instanceof UrlImageView)) {
                    // A null bitmap means nothing was loaded, so the default drawable fills the
                    // slot.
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
                // Rebuilds the progress bar tag from thumbnailObj; it only matches the tag set
                // above when thumbnailObj equals the body.
                view = parent.findViewWithTag(sb.toString());

                if(view != null && (view instanceof ProgressBar)) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        return view;
    }
}
