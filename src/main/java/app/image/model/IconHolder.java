package app.image.model;

import androidx.annotation.DrawableRes;

/**
 * A model of icon resource.
 */
public class IconHolder {

    /**
     * Must hold a drawable resource ID, as the annotation requires.
     */
    @DrawableRes
    public int iconResId;

    public IconHolder(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

}
