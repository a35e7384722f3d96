/*
 * Hit builder that presets the hit type "&t" to "screenview".
 */
package analytics.hit;

public class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    public ScreenViewBuilder() {
        this.set("&t", "screenview");
    }
}
