package app.velvanex;

import holder.ContextHolder;

/**
 * Holds a ContextHolder in a public field that callers can reassign.
 */
public class ServiceHolder {
    public ContextHolder handler;

    public ServiceHolder(ContextHolder handler) {
        this.handler = handler;
    }
}
