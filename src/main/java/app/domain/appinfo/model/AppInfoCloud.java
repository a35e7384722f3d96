package app.domain.appinfo.model;

/**
 * Values of the app information the cloud hands out.
 */
public class AppInfoCloud {

    /**
     * When the store rating is asked for: state 0 never; otherwise from app version code
     * version on.
     */
    public static class ShowCondition {
        public int state;
        public int version;

        public ShowCondition(int state, int version) {
            this.state = state;
            this.version = version;
        }
    }
}
