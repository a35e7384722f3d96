package printer;

/**
 * 印刷ジョブの状態. Kept by ICPService and read by ICPPrintingActivity through the print service:
 * state, current page (0-based), page count, progress of the current page in percent, and flags
 * the service raises (page failed, cancelled by the printer, address resolved).
 */
public class PrinterStatus {
	public int state;
	public int current;
	public int total;
	public int progress;
	public final boolean[] failed = new boolean[1];
	public final boolean[] cancelFlags = new boolean[1];
	public final boolean[] ipFlags = new boolean[1];

	/**
	 * 最終状態を設定する.
	 */
	public void finish(int finalState) {
		this.state = finalState;
	}

	/**
	 * [0] state, [1] current page, [2] page count, [3] progress in percent.
	 */
	public int[] getStatusCodes() {
		return new int[] {state, current, total, progress};
	}
}
