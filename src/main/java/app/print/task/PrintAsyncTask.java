/*
 * Drives the static listener held in ImageUtil.networkSettings through an AsyncTask. onStart runs
 * on the UI thread before the work, and doWork runs on a background thread. In onPostExecute,
 * either the pending ImageUtil.printerSettings action runs or the listener's onFinish does, and
 * whichever ran is cleared. Because these fields are static, each step uses whatever is set when
 * it runs.
 */
package app.print.task;

import android.os.AsyncTask;

import app.print.image.ImageUtil;

/**
 * Runs the registered task listener steps and, when done, the pending action.
 */
public class PrintAsyncTask extends AsyncTask<Void, Void, Void> {

    public PrintAsyncTask(CompletionTask task) {

    }

    @Override
    public void onPreExecute() {
        if (ImageUtil.networkSettings != null) {
            ImageUtil.networkSettings.onStart();
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        if (ImageUtil.networkSettings != null) {
            ImageUtil.networkSettings.doWork();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        if (ImageUtil.printerSettings != null) {
            ImageUtil.printerSettings.run();
            // Cleared so a later task does not run the same action again; networkSettings stays
            // set in this branch.
            ImageUtil.printerSettings = null;
        } else if (ImageUtil.networkSettings != null) {
            ImageUtil.networkSettings.onFinish();
            ImageUtil.networkSettings = null;
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }
}
