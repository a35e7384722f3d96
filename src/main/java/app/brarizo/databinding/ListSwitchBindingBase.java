package app.brarizo.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Keeps only the Switch as a field. The bindable isMock is a primitive, so it is never null.
 */
public abstract class ListSwitchBindingBase extends ViewDataBinding {
    @Bindable
    public boolean isMock;
    @NonNull
    public final Switch toggle;

    public ListSwitchBindingBase(Object obj, View view, int i, ListView listView, Switch switchR) {
        super(obj, view, i);
        this.toggle = switchR;
    }
}
