/*
 * Runnable base whose volatile flag records cancellation. isCanceled also latches an interrupt of
 * the calling thread, since Thread.interrupted clears that status.
 */
package app.task;

public abstract class CancelableTask implements Runnable
{
	public volatile boolean mCanceled = false;

	public boolean isCanceled()
	{
		if (Thread.interrupted())
			mCanceled = true;
		return mCanceled;
	}

	public void setCancelFlagTrue()
	{
		mCanceled = true;
	}

}
