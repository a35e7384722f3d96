package jp.co.fenrovex.oip.android.cnps.dc.utility.event;

/**
 * Super-class for event notification <br>
 *
 */
public abstract class CbioEventBase {

    /** Identifier for the event */
    public final int mEventType;

    /**
     * Constructor
     *
     * @param eventType event type
     */
    public CbioEventBase(final int eventType) {
        mEventType = eventType;
    }

    /**
     * get event type
     *
     * @return event type
     */
    public int getEventType() {
        return mEventType;
    }

}
