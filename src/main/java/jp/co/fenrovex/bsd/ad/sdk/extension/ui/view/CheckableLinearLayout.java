/*
 * Lets a LinearLayout act as a Checkable, for example as a list row, by forwarding check calls to
 * one checkable direct child that is found after inflation. Until that child is found, the layout
 * reports unchecked and ignores set and toggle calls.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Set by onFinishInflate, which looks only at direct children and not nested ones. It stays
     * null when no direct child is Checkable, and because it is public it can also be replaced
     * from outside.
     */
    public Checkable checkableChild;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checkableChild != null ? checkableChild.isChecked() : false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // the last checkable child is the one whose state this layout reflects
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                checkableChild = (Checkable) v;
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (checkableChild != null) {
            checkableChild.toggle();
        }
    }
}

/* vim:set expandtab shiftwidth=4: */
