package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * Defines existing resources of the application.
 */
public final class R {
    /**
     * Defines string resources.
     */
    public static final class string {
        public static final int app_name = 2131820571;
    }
    /**
     * Defines style resources.
     */
    public static final class style {
        public static final int AppBaseTheme = 2131886087;
        public static final int AppTheme = 2131886088;
    }
    /**
     * Defines drawable resources.
     */
    public static final class drawable {
        public static final int ic_launcher = 2131230983;
    }
}
