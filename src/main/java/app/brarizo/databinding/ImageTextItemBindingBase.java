/*
 * Abstract base holding the icon and label views and the bindable ConfirmSignalsViewModel for the
 * bindings that extend it. Subclasses pass their mapped views in through the constructor and
 * implement setViewModel. bindView creates a binding from a view that is already inflated.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.brarizo.R;
import app.ui.viewmodel.ConfirmSignalsViewModel;

public abstract class ImageTextItemBindingBase extends ViewDataBinding {

    @NonNull
        public final ImageView iconView;
    @NonNull
        public final TextView labelView;

    /**
     * Written by setViewModel in each subclass and read on every click, so it stays null until a
     * model is set.
     */
    @Bindable
        public ConfirmSignalsViewModel mViewModel;

        public ImageTextItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout rootLayout
        , ImageView iconView
        , TextView labelView
        ) {
            super(_bindingComponent, _root, _localFieldCount);
            this.iconView = iconView;
            this.labelView = labelView;
        }
        public abstract void setViewModel(@Nullable ConfirmSignalsViewModel viewModel);

    /**
     * Binds an inflated view against fragment_photo_print_navigation with the default component and casts the
     * result to this base type.
     */
    public static ImageTextItemBindingBase bindView(@NonNull View inflated) {
        // The cast throws ClassCastException if bind returns a binding that does not extend this
        // class.
        return (ImageTextItemBindingBase) ViewDataBinding.bind(
           DataBindingUtil.getDefaultComponent(), inflated, R.layout.fragment_photo_print_navigation);
    }
}
