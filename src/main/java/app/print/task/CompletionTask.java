/*
 * A Runnable whose run method does nothing; PrintAsyncTask's constructor accepts one.
 */
package app.print.task;

public class CompletionTask implements Runnable {
    @Override
    public void run() {
    }
}
