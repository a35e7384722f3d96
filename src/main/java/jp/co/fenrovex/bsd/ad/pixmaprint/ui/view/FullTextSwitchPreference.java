/*
 * Switch preference whose title wraps onto as many lines as it needs instead of being cut off with
 * an ellipsis; only the title view changes, after the standard binding.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

/**
 * PreferenceScreen上でtitleを省略しないスイッチのクラス
 */
public class FullTextSwitchPreference extends SwitchPreference {

    /**
     * コンストラクタ
     */
    public FullTextSwitchPreference(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     */
    public FullTextSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     */
    public FullTextSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // super must run first, since it binds the title that the following lines then adjust.
        super.onBindViewHolder(holder);
        TextView titleTextView = (TextView) holder.findViewById(android.R.id.title);
        // A layout without android.R.id.title gives null, and the title is then left as bound.
        if (null != titleTextView) {
            titleTextView.setSingleLine(false);
            titleTextView.setEllipsize(null);
        }
    }
}
