package app.session;

import app.cache.channel.api.NotificationChannelApi;

/**
 * Session handle holding a notification channel API.
 */
public class SessionHandle implements Session {

    /**
     * Static, so every handle shares this one monitor.
     */
    public static final Object lock = new Object();

    public SessionHandle(NotificationChannelApi request) {
        this.request = request;
    }

    public NotificationChannelApi request;

}
