/*
 * Holds one line of a caution: an explanation text and an image reference, either of which may be
 * null. The info class fills a list of these by pairing cautionExplanations[i] with
 * cautionImages[i], and stops at the first index where both are null. Equality compares the two
 * fields, with null matching only null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class CLSSSmartBrariZoContentsCautionDetail {
    /**
     * Caution Explanation
     */
    @VisibleForTesting
    public String mExplanation;
    /**
     * Caution Image
     */
    @VisibleForTesting
    public String mImage;

    /**
     * Both values are stored as passed. An entry with both fields null is accepted here, though
     * the info builder never creates one.
     */
    public CLSSSmartBrariZoContentsCautionDetail(@Nullable String cautionExplanation, @Nullable String cautionImage) {
        this.mExplanation = cautionExplanation;
        this.mImage = cautionImage;
    }

    /**
     * Compare Object
     * @param obj Caution Part
     * @return True:Same False:Not same
     */
    public boolean equals(CLSSSmartBrariZoContentsCautionDetail obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // Explanation is checked before image. For example, ("a", null) against ("a", null) is
        // equal, but ("a", null) against ("a", "x") is not.
        if (this.mExplanation != null) {
            if (!this.mExplanation.equals(obj.mExplanation)) {
                return false;
            }
        } else {
            if (obj.mExplanation != null) {
                return false;
            }
        }

        if (this.mImage != null) {
            if (!this.mImage.equals(obj.mImage)) {
                return false;
            }
        } else {
            if (obj.mImage != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get Caution Explanation
     * @return Caution Explanation
     */
    public String getExplanation() {
        return this.mExplanation;
    }

    /**
     * Get Caution Image
     * @return Caution Image
     */
    public String getImage() {
        return this.mImage;
    }
}
