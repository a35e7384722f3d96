/*
 * Hit builder that presets the hit type "&t" to "exception".
 */
package analytics.hit;

public class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
    public ExceptionBuilder() {
        this.set("&t", "exception");
    }
}
