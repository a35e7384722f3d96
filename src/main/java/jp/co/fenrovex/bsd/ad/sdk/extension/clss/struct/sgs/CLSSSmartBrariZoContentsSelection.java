/*
 * Describes one selectable UI element: a part, a display string, a UI type and an app action. The
 * info class builds one for a caution's control target, and fills the top-left and top-right lists
 * with these from parallel arrays. In those lists, an entry whose two strings are null and whose
 * two ints are both 0xFFFF ends the list. Equality checks all four fields, with null strings
 * matching only null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class CLSSSmartBrariZoContentsSelection {
    /**
     * Selection Part
     */
    @VisibleForTesting
    public String mPart;
    /**
     * Selection String
     */
    @VisibleForTesting
    public String mSelectionString;
    /**
     * UI Type
     */
    @VisibleForTesting
    public int mUiType;
    /**
     * App Action
     */
    @VisibleForTesting
    public int mAction;

    /**
     * The int values are stored without any range check, so 0xFFFF passed here is kept like any
     * other value.
     */
    public CLSSSmartBrariZoContentsSelection(@Nullable String part, @Nullable String selectionString, int uiType, int action) {
        this.mPart = part;
        this.mSelectionString = selectionString;
        this.mUiType = uiType;
        this.mAction = action;
    }

    /**
     * Compare Object
     * @param obj Selection Part
     * @return True:Same False:Not same
     */
    public boolean equals(CLSSSmartBrariZoContentsSelection obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        // A null part matches only a null part, and a null selection string matches only a null
        // string.
        if (this.mPart != null) {
            if (!this.mPart.equals(obj.mPart)) {
                return false;
            }
        } else {
            if (obj.mPart != null) {
                return false;
            }
        }

        if (this.mSelectionString != null) {
            if (!this.mSelectionString.equals(obj.mSelectionString)) {
                return false;
            }
        } else {
            if (obj.mSelectionString != null) {
                return false;
            }
        }

        // The ints are compared by plain value. For example, two selections with equal strings but
        // UI types 1 and 2 are not equal.
        if (this.mUiType != obj.mUiType) {
            return false;
        }

        // The action is the last field checked, so reaching the return means all four fields
        // matched.
        if (this.mAction != obj.mAction) {
            return false;
        }

        return true;
    }

    /**
     * Get App Action
     * @return App Action
     */
    public int getAction() {
        return this.mAction;
    }

    /**
     * Get Selection Part
     * @return Selection Part
     */
    public String getPart() {
        return this.mPart;
    }

    /**
     * Get Selection String
     * @return Selection String
     */
    public String getSelectionString() {
        return this.mSelectionString;
    }

    /**
     * Get UI Type
     * @return UI Type
     */
    public int getUiType() {
        return this.mUiType;
    }
}
