/*
 * Abstract base holding an image view and a title view. CautionDataItemBinding fills it from slots
 * 2 and 1 of its mapped views.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding extends ViewDataBinding {
    @NonNull
    public final ImageView image;
    @NonNull
    public final TextView title;

    public ImageTextBinding(final Object o, final View view, final int n, final ImageView image, final TextView title) {
        super(o, view, n);
        this.image = image;
        this.title = title;
    }
}
