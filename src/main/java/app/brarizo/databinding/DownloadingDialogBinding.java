/*
 * Binds a dialog made of a ConstraintLayout root, a progress view and a text view. The two inner
 * views are handed to ProgressTextBinding, which keeps the text view as title. The binding holds
 * no expressions: invalidateAll sets one dirty bit and requests a rebind, and executeBindings
 * clears it.
 */
package app.brarizo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.brarizo.R;

public class DownloadingDialogBinding extends ProgressTextBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.progressMessage, 1);
        // Slot 1 comes from R.id.progressMessage and slot 2 from R.id.progressDescription. Slot 0
        // is the root.
        sViewsWithIds.put(R.id.progressDescription, 2);
    }

    @NonNull
    public final ConstraintLayout rootLayout;

    public long dirtyFlags = -1;

    public DownloadingDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, DownloadingDialogBinding.sViewsWithIds));
    }

    // Takes the views found once by mapBindings
    private DownloadingDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is cast to ProgressBar and slot 2 to TextView. A view of another type under those
        // ids would fail here with ClassCastException.
        super(bindingComponent, root, 0, (ProgressBar) bindings[1], (TextView) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit keeps hasPendingBindings true until executeBindings runs.
            this.dirtyFlags = 1;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable final Object variable) {
        // Every variable id is reported as handled, and nothing is stored.
        return true;
    }
}
