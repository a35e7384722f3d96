package jp.co.fenrovex.oip.android.opal.mobileatp;

/**
 * <pre>
 * リソースID定義
 * </pre>
 */
public final class R {

    /**
     * style
     */
    public static final class style {

        /**
         * AppBaseTheme
         */
        public static final int AppBaseTheme = 2131886087;

        /**
         * AppTheme
         */
        public static final int AppTheme = 2131886088;
    }

    /**
     * drawable
     */
    public static final class drawable {

        /**
         * ic_launcher
         */
        public static final int ic_launcher = 2131230983;
    }

    /**
     * string
     */
    public static final class string {

        /**
         * app_name
         */
        public static final int app_name = 2131820571;
    }
}
