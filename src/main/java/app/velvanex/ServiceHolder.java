package app.velvanex;

import holder.HandlerSource;

/**
 * Holds a HandlerSource in a public field that callers can reassign.
 */
public class ServiceHolder {
    public HandlerSource handler;

    public ServiceHolder(HandlerSource handler) {
        this.handler = handler;
    }
}
