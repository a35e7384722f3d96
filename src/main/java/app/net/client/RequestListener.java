package app.net.client;

/**
 * リクエストリスナー.
 */
public class RequestListener {
}
