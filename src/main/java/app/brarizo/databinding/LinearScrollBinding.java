/*
 * Declares the views of a scrolling layout that holds a label, an icon and a container, plus its
 * one bindable flag. bind() attaches a subclass instance to an existing view.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Only one variable, mIsInkStatus, affects this layout; it controls whether the container is
 * shown.
 */
public abstract class LinearScrollBinding extends ViewDataBinding {
    @NonNull
    public final TextView label;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final LinearLayout container;
    /**
     * The field is public, but writing it directly skips the dirty flag and the change
     * notification that setIsInkStatus adds in LinearScrollBindingImpl; null counts as false
     * there.
     */
    @Bindable
    public Boolean mIsInkStatus;

    public LinearScrollBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ScrollView scroll, TextView label, ImageView icon, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
        this.icon = icon;
        this.container = container;
    }

    public abstract void setIsInkStatus(@Nullable Boolean isInkStatus);

    public static LinearScrollBinding bind(@NonNull View view) {
        // The cast assumes the default component returns a LinearScrollBinding for this layout
        // constant.
        return (LinearScrollBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, 2131493111);
    }
}
