/*
 * Abstract base holding the label and icon views and the bindable ActionSignalsViewModel for the
 * bindings that extend it. Subclasses pass their mapped views in through the constructor, label
 * first, and implement setViewModel. bindView creates a binding from a view that is already
 * inflated.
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
import app.ui.viewmodel.ActionSignalsViewModel;

public abstract class TextImageItemBindingBase extends ViewDataBinding {

    @NonNull
        public final TextView labelView;
    @NonNull
        public final ImageView iconView;

    /**
     * Set by setViewModel in each subclass and read at click time, so it stays null until a model
     * is set.
     */
    @Bindable
        public ActionSignalsViewModel mViewModel;

        public TextImageItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , TextView labelView
        , ImageView iconView
        , ConstraintLayout rootLayout
        ) {
            super(_bindingComponent, _root, _localFieldCount);
            this.labelView = labelView;
            this.iconView = iconView;
        }
        public abstract void setViewModel(@Nullable ActionSignalsViewModel viewModel);

    /**
     * Binds an already inflated view against fragment_canon_id_register_navigation using the default component. The
     * result is cast to this base type.
     */
    public static TextImageItemBindingBase bindView(@NonNull View inflated) {
        // The cast throws ClassCastException if bind returns a binding that does not extend this
        // class.
        return (TextImageItemBindingBase) ViewDataBinding.bind(
           DataBindingUtil.getDefaultComponent(), inflated, R.layout.fragment_canon_id_register_navigation);
    }
}
