/*
 * Base type for decode listeners that take a finished RequestHolder through deliver.
 */
package app.bitmap.callback;

import androidx.annotation.Nullable;

import app.bitmap.callback.holder.RequestHolder;
import app.bitmap.task.DecodeTask;

public abstract class ResultCallback implements DecodeTask.DecodeListener {

    public abstract void deliver(@Nullable RequestHolder holder);
}
