/*
 * Holds one caution message: a title, an ordered list of detail entries and a selection for the
 * app to control, each of which may be null. Its equals compares the three fields in that order
 * and returns at the first mismatch. A null field matches only a null field. In the info class,
 * setUiInfo builds one only when the caution title is non-null and at least one detail was
 * collected, and it passes that scene's selection as the third argument.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

public class CLSSSmartBrariZoContentsCaution {
    /**
     * Message Section: Title Section
     */
    @VisibleForTesting
    public String mTitleString;
    /**
     * Message Section: Caution Section Header
     */
    @VisibleForTesting
    public ArrayList<CLSSSmartBrariZoContentsCautionDetail> mCautionDetails;
    /**
     * Application To Control
     */
    @VisibleForTesting
    public CLSSSmartBrariZoContentsSelection mControlTypeApplication;

    /**
     * References are stored as given and the list is not copied, so later changes the caller makes
     * to it show through getCautionDetails.
     */
    public CLSSSmartBrariZoContentsCaution(@Nullable String titleString,
                                                @Nullable ArrayList<CLSSSmartBrariZoContentsCautionDetail> cautionDetails,
                                                @Nullable CLSSSmartBrariZoContentsSelection controlTypeApplication) {
        this.mTitleString = titleString;
        this.mCautionDetails = cautionDetails;
        this.mControlTypeApplication = controlTypeApplication;
    }

    /**
     * Compare Object
     * @param obj Caution
     * @return True:Same False:Not same
     */
    public boolean equals(CLSSSmartBrariZoContentsCaution obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // A non-null title uses String.equals. A null title matches only a null title.
        if (this.mTitleString != null) {
            if (!this.mTitleString.equals(obj.mTitleString)) {
                return false;
            }
        } else {
            if (obj.mTitleString != null) {
                return false;
            }
        }

        // Two null lists are equal, but a null list never equals a non-null one, even an empty
        // one.
        if (this.mCautionDetails == null) {
            if (obj.mCautionDetails != null) {
                return false;
            }
        } else {
            if (obj.mCautionDetails == null) {
                return false;
            }

            // Sizes are checked first so the loop below can index both lists with the same i.
            if (this.mCautionDetails.size() != obj.mCautionDetails.size()) {
                return false;
            }

            // Order matters: [A, B] against [B, A] fails at i = 0, even though both lists hold the
            // same details.
            for (int i = 0; i < this.mCautionDetails.size(); ++i) {
                if (!this.mCautionDetails.get(i).equals(obj.mCautionDetails.get(i))) {
                    return false;
                }
            }
        }

        // The selection's own equals returns false for a null argument, so a non-null selection
        // never matches a missing one.
        if (this.mControlTypeApplication != null) {
            if (!this.mControlTypeApplication.equals(obj.mControlTypeApplication)) {
                    return false;
            }
        } else {
            if (obj.mControlTypeApplication != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get List of Caution
     * @return List of Caution
     */
    public ArrayList<CLSSSmartBrariZoContentsCautionDetail> getCautionDetails() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // caution and its equality.
        return this.mCautionDetails;
    }

    /**
     * Get Application To Control
     * @return Application To Control
     */
    public CLSSSmartBrariZoContentsSelection getControlTypeApplication() {
        return this.mControlTypeApplication;
    }

    /**
     * Get Title Section
     * @return Title Section
     */
    public String getTitleString() {
        return this.mTitleString;
    }
}
