package job;

/**
 * A handle of current job.
 */
public interface JobHandle {

    void onStatusChanged(int status);

    void onSheetsPrinted(int numSheets);
}
