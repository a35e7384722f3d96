/*
 * Receives one integer result from a sender, called on a worker thread.
 */
package app.menu;

import androidx.annotation.WorkerThread;

public interface QuestionnaireCallback {

    @WorkerThread
    void onResult(int result);
}
