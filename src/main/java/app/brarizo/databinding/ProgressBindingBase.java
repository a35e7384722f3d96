/*
 * Abstract base for the progress layout binding; its constructor hands the binding component, root
 * view and field count to ViewDataBinding.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressBindingBase extends ViewDataBinding {

        public ProgressBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar
        , TextView textView
        ) {
            super(_bindingComponent, _root, _localFieldCount);
        }

}
