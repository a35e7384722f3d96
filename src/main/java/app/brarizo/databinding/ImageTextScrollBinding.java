/*
 * Declares the typed view handles for a scrolling layout with a title, an icon and a scroll
 * container. Concrete subclasses fill these handles in, and bind() attaches a binding to a view
 * that is already inflated.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextScrollBinding extends ViewDataBinding {
    @NonNull
    public final TextView title;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final ScrollView scrollContainer;

    public ImageTextScrollBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView title, ImageView icon, ScrollView scrollContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.icon = icon;
        this.scrollContainer = scrollContainer;
    }

    public static ImageTextScrollBinding bind(@NonNull View view) {
        // The cast relies on the default component producing an ImageTextScrollBinding subclass
        // for this layout constant.
        return (ImageTextScrollBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, 2131493110);
    }
}
