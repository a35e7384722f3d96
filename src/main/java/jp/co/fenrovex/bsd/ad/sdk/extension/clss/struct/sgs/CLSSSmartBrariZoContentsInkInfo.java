package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * One ink entry from setUiInfo. Any field may be null, but never all four, since an all-null slot
 * ends the ink list. The constructor parameters share the field names, so the assignments need the
 * explicit this.
 */
public class CLSSSmartBrariZoContentsInkInfo {
    /**
     * Ink Color
     */
    @VisibleForTesting
    public String mColor;

    /**
     * Ink Status
     */
    @VisibleForTesting
    public String mStatus;

    /**
     * Ink String
     */
    @VisibleForTesting
    public String mInkString;

    /**
     * Ink Image
     */
    @VisibleForTesting
    public String mImage;

    /**
     * Constructor
     * @param mColor Ink Color
     * @param mStatus Ink Status
     * @param mInkString Ink String
     * @param mImage Ink Image
     */
    public CLSSSmartBrariZoContentsInkInfo(@Nullable String mColor,
                                                @Nullable String mStatus,
                                                @Nullable String mInkString,
                                                @Nullable String mImage) {
        this.mColor = mColor;
        this.mStatus = mStatus;
        this.mInkString = mInkString;
        this.mImage = mImage;
    }

    /**
     * Compare Object
     * @param obj Ink Info
     * @return True:Same False:Not same
     */
    public boolean equals(CLSSSmartBrariZoContentsInkInfo obj) {
        // This equals applies only to arguments of this type; with an argument typed as Object,
        // comparison falls back to identity. Each of the four strings matches when both are null
        // or both are equal.
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (this.mColor != null) {
            if (!this.mColor.equals(obj.mColor)) {
                return false;
            }
        } else {
            if (obj.mColor != null) {
                return false;
            }
        }

        if (this.mStatus != null) {
            if (!this.mStatus.equals(obj.mStatus)) {
                return false;
            }
        } else {
            if (obj.mStatus != null) {
                return false;
            }
        }

        if (this.mInkString != null) {
            if (!this.mInkString.equals(obj.mInkString)) {
                return false;
            }
        } else {
            if (obj.mInkString != null) {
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
     * Get Ink Color
     * @return Ink Color
     */
    public String getColor() {
        return this.mColor;
    }

    /**
     * Get Ink Image
     * @return Ink Image
     */
    public String getImage() {
        return this.mImage;
    }

    /**
     * Get Ink String
     * @return Ink String
     */
    public String getInkString() {
        return this.mInkString;
    }

    /**
     * Get Ink Status
     * @return Ink Status
     */
    public String getStatus() {
        return this.mStatus;
    }
}
