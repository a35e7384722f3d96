/*
 * List item view that wraps an inflated row and reports the row's CheckedTextView state through
 * Checkable, so a list view's choice mode can check and uncheck it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CustomItemViewVelvaNex extends FrameLayout implements Checkable {

    public CheckedTextView checkedText;

    public CustomItemViewVelvaNex(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row is inflated without a root and then added, so the findViewById call on the next
        // line can find the CheckedTextView.
        addView(inflate(getContext(), R.layout.smartprint_recyclerview, null));
        checkedText = findViewById(R.id.checkedTextView);
    }

    @Override
    public void setChecked(boolean checked) {
        checkedText.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkedText.isChecked();
    }

    /**
     * The checked state changes only through setChecked.
     */
    @Override
    public void toggle() {

    }
}
