/*
 * Binds a tablet pager scene. The public constructor maps five views and the private one hands
 * four of them to LinearScrollBinding. setIsInkStatus stores the value, sets dirty bit 2 and
 * requests a rebind. invalidateAll sets bit 8. executeBindings acts when either bit is present,
 * which is mask 10.
 */
package app.brarizo.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.brarizo.R;

/**
 * Binds the tablet pager scene. Only isInkStatus reaches a view: it sets the visibility of
 * container.
 */
public class PagerSceneTabletBinding extends LinearScrollBinding {

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.linearTabletDescription, 2);
        sViewsWithIds.put(R.id.imageTablet, 3);
        // Slots 2–4 are found by id. Slot 0 is the root and slot 1 is container.
        sViewsWithIds.put(R.id.linearTabletLayout, 4);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public long dirtyFlags = -1;

    public PagerSceneTabletBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, PagerSceneTabletBinding.sViewsWithIds));
    }

    // Takes the views found once by mapBindings
    private PagerSceneTabletBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is cast to ScrollView, slot 4 to TextView, slot 3 to ImageView and slot 1 to
        // LinearLayout, in that order.
        super(bindingComponent, root, 0, (ScrollView) bindings[2], (TextView) bindings[4], (ImageView) bindings[3], (LinearLayout) bindings[1]);
        this.container.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void setIsInkStatus(Boolean isInkStatus) {
        super.mIsInkStatus = isInkStatus;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        this.notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setIsInkStatus call made
            // during the pass is kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Boolean isInkStatus = super.mIsInkStatus;
        int containerVisibility = 0;
        // 10 is bit 2 (isInkStatus changed) plus bit 8 (full invalidation). For example,
        // setVariable(17, FALSE) leaves flags at 2, the value unboxes to false and container
        // becomes GONE.
        if ((dirtyFlags & 10) != 0) {
            // A null isInkStatus unboxes to false, which hides container.
            final boolean safeUnboxedIsInkStatus = ViewDataBinding.safeUnbox(isInkStatus);
            if ((dirtyFlags & 10) != 0) {
                if (safeUnboxedIsInkStatus) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            // true gives View.VISIBLE and false View.GONE.
            containerVisibility = (safeUnboxedIsInkStatus ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 10) != 0) {
            // Runs only when a relevant bit was set. With no flags the container keeps its
            // visibility.
            this.container.setVisibility(containerVisibility);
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
            // 8 is inside mask 10, so the pass after construction always sets the container's
            // visibility.
            this.dirtyFlags = 8;
        }
        this.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 25 and 29 are accepted and cast to String but stored nowhere. A non-String value
        // would throw ClassCastException.
        if (25 == variableId) {
            final String nextButtonText = (String) variable;
        } else if (17 == variableId) {
            // Id 17 goes through setIsInkStatus, so it gets the same dirty bit and notification as
            // a direct call.
            this.setIsInkStatus((Boolean) variable);
        } else if (29 == variableId) {
            final String previousButtonText = (String) variable;
        } else {
            return false;
        }
        return true;
    }
}
