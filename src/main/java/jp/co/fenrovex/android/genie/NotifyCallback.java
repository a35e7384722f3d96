package jp.co.fenrovex.android.genie;

import java.nio.ByteBuffer;

/**
 * Notify callback interface
 */
public interface NotifyCallback
{

    /**
     * Notify callback method
     * 
     * @param messageType
     *                   Notification message type
     * @param arg1
     *                   (Optional) Data 1
     * @param arg2
     *                   (Optional) Data 2
     * @param pixels
     *                   (Optional) Pixel data
     * @param obj
     *                   (Optional) User-defined object
     * @return Callback result
     */
    
    public Boolean renderNotifyCallback(
                               int                      messageType,
                               int                      arg1,
                               int                      arg2,
                               ByteBuffer               pixels,
                               Object                   obj
                               );
}
