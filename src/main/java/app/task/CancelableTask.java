package app.task;

public abstract class CancelableTask implements Runnable
{
	public boolean mCanceled = false;

	public boolean isCanceled()
	{
		// Thread.interrupted clears the thread's interrupt status, so the flag keeps the cancel
		// once it has been seen.
		mCanceled |= Thread.interrupted();
		return mCanceled;
	}

	public void setCancelFlagTrue()
	{
		mCanceled = true;
	}

}
