/*
 * Forwards reads from a response body's source. When the body length is known and positive, it
 * adds up the bytes read and reports the percentage to the owning task's progressTracker, reaching
 * the task by casting the listener to TaskListenerWrapper.
 */
package app.cms.core;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class ProgressSource extends ForwardingSource {
    public long bytesRead = 0;
    public final RetryableTask.ProgressResponseBody responseBody;

    public ProgressSource(RetryableTask.ProgressResponseBody responseBody, Source delegate) {
        super(delegate);
        this.responseBody = responseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        final long bytesRead = delegate().read(sink, byteCount);
        if (responseBody.body.contentLength() > 0) {
            // A read of -1 marks end of stream and adds nothing. For example, 512 of 2048 bytes
            // gives 512 * 100 / 2048 = 25 percent.
            this.bytesRead += (bytesRead != -1 ? bytesRead : 0);
            RetryableTask.ProgressListener listener = responseBody.listener;
            long contentLength = responseBody.body.contentLength();
            TaskListenerWrapper listenerWrapper = (TaskListenerWrapper) listener;
            if (listenerWrapper.task.progressTracker != null) {
                long progress = this.bytesRead * 100 / contentLength;
                CcsLog.debug("progress : " + progress + "% done");
                listenerWrapper.task.progressTracker.onCode((int) progress);
            }
        }
        return bytesRead;
    }
}
