package jp.co.fenrovex.android.genie;

/**
 * Holds the memory limit and the progress-callback interval.
 */
public class UserSettings {

    /** Default value of MemoryLimit.     */
    public static final int USER_SETTINGS_MEM_VALID = 144;

    /** Interval value that disables progress updates.  */
    public static final int USER_SETTINGS_INTERVAL_DISABLE = -1;
    /** Minimum interval value that enables progress updates.  */
    public static final int USER_SETTINGS_INTERVAL_ENABLE = 0;

    /** Minimum value of MemoryLimit (selects the default).   */
    public static final int USER_SETTINGS_MEM_MIN = 0;
    /** Maximum valid value of MemoryLimit.   */
    public static final int USER_SETTINGS_MEM_MAX = Integer.MAX_VALUE;
    /** Noninitialized value of MemoryLimit.   */
    public static final int USER_SETTINGS_MEM_INVALID = -USER_SETTINGS_MEM_MAX - 1;

    /** Member variables memoryLimit_.   */
    public int memoryLimit_;

    /** The interval between two callbacks for update progress information.  */
    public int intervalOfUpdateProgress_;

    /**
     * It is a public constructor that creates an instance of UserSettings.
     */
    public UserSettings(){
        // Defaults are a limit of 144 and progress updates disabled (-1).
        memoryLimit_ = USER_SETTINGS_MEM_VALID;

        intervalOfUpdateProgress_ = USER_SETTINGS_INTERVAL_DISABLE;
    }

    public UserSettings(int memoryLimit){
        this();

        // The memory limit is validated before the interval in the two-argument constructor.
        loadMemoryLimit(memoryLimit);
    }

    public UserSettings(int memoryLimit, int intervalOfUpdateProgress){
        this(memoryLimit);

        loadIntervalOfUpdateProgress(intervalOfUpdateProgress);
    }

    private void loadIntervalOfUpdateProgress(int intervalOfUpdateProgress) {
        // Any value of 0 or more is accepted. The disabled value -1 is reachable only through the
        // defaults.
        if ((intervalOfUpdateProgress < USER_SETTINGS_INTERVAL_ENABLE)) {
            throw new IllegalArgumentException("Invalid interval of update progress");
        }

        intervalOfUpdateProgress_ = intervalOfUpdateProgress;
    }

    private void loadMemoryLimit(int memoryLimit) {
        // 0 selects the default 144 and negatives throw. The upper bound is Integer.MAX_VALUE, so
        // any positive int is kept.
        if (memoryLimit == USER_SETTINGS_MEM_MIN) {
            memoryLimit_ = USER_SETTINGS_MEM_VALID;
        } else if ((memoryLimit <= USER_SETTINGS_MEM_MIN)
                || (memoryLimit > USER_SETTINGS_MEM_MAX)) {
            throw new IllegalArgumentException("Invalid memory limit");
        } else {
            memoryLimit_ = memoryLimit;
        }
    }


    public int getIntervalOfUpdateProgress() {
        return intervalOfUpdateProgress_;
    }

    public int getMemoryLimit() {
        return memoryLimit_;
    }

}
