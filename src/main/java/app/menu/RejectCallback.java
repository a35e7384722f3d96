/*
 * Receives the result code of a reject send, called on a worker thread.
 */
package app.menu;

import androidx.annotation.WorkerThread;

public interface RejectCallback {
    @WorkerThread
    void onResult(int result);
}
