package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Holds an auto-reply parameter and an app action. setUiInfo creates one only when the parameter
 * is non-null or the action differs from 0xFFFF, so a null parameter with 0xFFFF produces no
 * instance.
 */
public class CLSSSmartBrariZoContentsAutoReply {
    /**
     * Auto Reply Parameter
     */
    @VisibleForTesting
    public String mAutoReplyParam;
    /**
     * App Action
     */
    @VisibleForTesting
    public int mAppAction;

    /**
     * Constructor
     * @param autoReplyParam Auto Reply Parameter
     * @param appAction App Action
     */
    public CLSSSmartBrariZoContentsAutoReply(@Nullable String autoReplyParam, int appAction) {
        this.mAutoReplyParam = autoReplyParam;
        this.mAppAction = appAction;
    }

    /**
     * Get App Action
     * @return App Action
     */
    public int getAppAction() {
        return mAppAction;
    }

    /**
     * Get Auto Reply Parameter
     * @return Auto Reply Parameter
     */
    public String getAutoReplyParam() {
        return mAutoReplyParam;
    }

    /**
     * Set App Action
     * @param appAction App Action
     */
    public void setAppAction(int appAction) {
        this.mAppAction = appAction;
    }

    /**
     * Set Auto Reply Parameter
     * @param autoReplyParam Auto Reply Parameter
     */
    public void setAutoReplyParam(@Nullable String autoReplyParam) {
        this.mAutoReplyParam = autoReplyParam;
    }
}
