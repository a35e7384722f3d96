/*
 * Walks a tracker configuration XML resource with a pull parser and passes each named, non-empty
 * element value to the shared sink, choosing the setter by tag name, then returns what the sink
 * has collected. A failure of the resource as a whole gives null, while a bad integer value is
 * only logged and skipped.
 */
package analytics.dispatch;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a tracker configuration XML resource (string, bool, integer and screenName elements,
 * each with a name attribute) into the given builder.
 */
public class AbstractSender<T> extends BaseLogger {
    public final PropertySink<TrackerConfig> builder;

    public AbstractSender(AnalyticsCore analyticsCore, PropertySink<TrackerConfig> builder) {
        super(analyticsCore);
        this.builder = builder;
    }

    /**
     * Null when the resource is missing or cannot be parsed.
     */
    public final TrackerConfig loadConfig(int resourceId) {
        try {
            XmlResourceParser parser = service.context.getResources().getXml(resourceId);
            try {
                // The first next() steps past START_DOCUMENT, so the loop starts at the root
                // element.
                parser.next();
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        // Lowercased so that a "screenName" tag in the resource matches
                        // "screenname".
                        String tag = parser.getName().toLowerCase();
                        String name = parser.getAttributeValue(null, "name");
                        // Only the named leaf elements carry values; the root is skipped.
                        String text = TextUtils.isEmpty(name) ? "" : parser.nextText().trim();
                        // nextText leaves the parser on the END_TAG, and the next() at the loop
                        // end moves past it. An element with child elements makes nextText throw,
                        // which is caught below and gives null.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(text)) {
                            if ("screenname".equals(tag)) {
                                builder.setStringDefault(name, text);
                            } else if ("string".equals(tag)) {
                                builder.setStringProperty(name, text);
                            } else if ("bool".equals(tag)) {
                                // parseBoolean gives true only for "true" in any case, so a value
                                // such as "yes" is stored as false.
                                builder.setBooleanProperty(name, Boolean.parseBoolean(text));
                            } else if ("integer".equals(tag)) {
                                try {
                                    builder.setIntProperty(name, Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    // Only this value is dropped, and parsing continues with the
                                    // next element.
                                    logError("Error parsing int configuration value", text);
                                }
                            }
                        }
                    }
                    event = parser.next();
                }
            } finally {
                parser.close();
            }
            return builder.getStore();
        } catch (Resources.NotFoundException e) {
            // An unknown resource id gives a warning and null instead of an exception.
            logWarn("inflate() called with unknown resourceId", e);
        } catch (Exception e) {
            logError("Error parsing tracker configuration file", e);
        }
        return null;
    }
}
