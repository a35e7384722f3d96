package printer;

import icp.ICPPrintingActivity;

/**
 * アクティビティ終了用のタスク。
 * 
 */
public class FinishActivityTask implements Runnable {
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Calls finish() on the activity given to the constructor; a null activity throws here.
		this.activity.finish();
	}
	
	/** アクティビティ。 */
	public final ICPPrintingActivity activity;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param activity アクティビティ。
	 */
	public FinishActivityTask(final ICPPrintingActivity activity) {
		super();
		this.activity = activity;
	}
}
