/*
 * Selection handler for the gallery. It records the selected index and reloads the selected image
 * if it is still loading. It then either shows the bottom bar, whose buttons finish the viewer, or
 * refreshes the controls and their label.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;

public class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
    public final ViewerActivity.GalleryPane holder;

    public GallerySelectionListener(ViewerActivity.GalleryPane holder) {
        this.holder = holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // Reset first, so selectedIndex stays 0 when there is no gallery.
        holder.selectedIndex = 0;
        if (holder.gallery != null) {
            holder.selectedIndex = holder.gallery.getSelectedItemPosition();
            ViewerActivity.GalleryPane.ZoomableImageView imageView = (ViewerActivity.GalleryPane.ZoomableImageView)holder.gallery.getSelectedView();
            if (imageView.loading) {
                imageView.resetState();
                imageView.loadBitmap();
            }
        }

        if (holder.activity.hideToolbarOptions && holder.activity.sourceMode == 0) {
            holder.topBar.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.VISIBLE);
            // Both button listeners are set again on every selection. Each one finishes the viewer
            // with its own result code: 3 from printButton and 4 from settingsButton.
            holder.printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.activity.setResult(3);
                    holder.activity.finish();
                }
            });
            holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.activity.setResult(4);
                    holder.activity.finish();
                }
            });
        } else if (holder.controls != null) {
            holder.controls.updateState(2);

            String labelText = holder.folder;
            // An empty folder name falls back to a 1-based counter. For example, selectedIndex 2
            // with 5 URIs formats the string with 3 and 5.
            if (labelText.equals("")) {
                String toFormat = holder.activity.getString(R.string.viewer_of_format);
                labelText = String.format(toFormat, holder.selectedIndex + 1, holder.uris.size());
            }
            holder.controls.zoomLabel.setText(labelText);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
