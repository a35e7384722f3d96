/*
 * Hit builder that presets the hit type "&t" to "event".
 */
package analytics.hit;

public class EventBuilder extends HitBuilder<EventBuilder> {
    public EventBuilder() {
        this.set("&t", "event");
    }
}
