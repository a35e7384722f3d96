/*
 * Preference category whose title keeps the casing written in its text instead of being shown in
 * capitals; the only change from PreferenceCategory is one setting applied after binding.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * プリファレンスカテゴリークラス(大文字にしない)
 */
public class NonCapitalPreferenceCategory extends PreferenceCategory {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public NonCapitalPreferenceCategory(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性
     */
    public NonCapitalPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context      コンテキスト
     * @param attrs        属性
     * @param defStyleAttr DefStyleAttrリソース
     */
    public NonCapitalPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // Binding first lets the default style apply, including any all-caps transform, so turning
        // it off afterwards takes effect.
        super.onBindViewHolder(holder);
        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        // Skipped when the bound layout has no android.R.id.title view.
        if (null != title) {
            title.setAllCaps(false);
        }
    }
}
