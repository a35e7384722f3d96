package app.notice;

/**
 * Start-up work of the usage log, run once from MyApplication.onCreate.
 */
public class AppInitializer {

    /**
     * Seeds alm.xml (GUID, first start, OS) when the usage survey is agreed; otherwise the pending
     * values are dropped, as SettingsStore.initStorage does.
     */
    public static void initialize() {
        SettingsStore.getInstance().initStorage();
    }
}
