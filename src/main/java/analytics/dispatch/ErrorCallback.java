/*
 * Callback that receives a Throwable through its one method.
 */
package analytics.dispatch;

public interface ErrorCallback {
    void onError(Throwable throwable);
}
