package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

/**
 * Holds one ink entry; the fields are public, so they can change without going through set().
 */
public class CLSSDeviceInkInfo {
    public String mColor;
    /**
     * Is -1 after the no-argument constructor, where color and status start null.
     */
    public int    mOrder;
    public String mStatus;

    /**
     * Constructor.
     */
    public CLSSDeviceInkInfo() {
        set(null, null, -1);
    }

    /**
     * Constructor.
     * @param color
     * @param status
     * @param order
     */
    public CLSSDeviceInkInfo(String color, String status, int order) {
        mColor = color;
        mStatus = status;
        mOrder  = order;
    }

    /**
     * Get color.
     * @return String
     */
    public String getColor() {
        return mColor;
    }

    /**
     * Get order.
     * @return int
     */
    public int getOrder() {
        return mOrder;
    }

    /**
     * Get status.
     * @return String
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * Set information.
     * @param color
     * @param status
     * @param order
     */
    public void set(String color, String status, int order) {
        mColor = color;
        mStatus = status;
        mOrder  = order;
    }
}
