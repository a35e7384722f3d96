/*
 * Abstract base that keeps the text view passed as title, but does not store the ProgressBar it
 * receives.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ProgressTextBinding extends ViewDataBinding {
    @NonNull
    public final TextView title;

    public ProgressTextBinding(final Object o, final View view, final int n, final ProgressBar progressBar, final TextView title) {
        super(o, view, n);
        this.title = title;
    }
}
