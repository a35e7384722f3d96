package analytics.hit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import analytics.dispatch.AnalyticsCore;
import analytics.dispatch.InitializableLogger;
import analytics.dispatch.PendingHit;
import analytics.dispatch.TrackerConfig;

/**
 * A tracker: keeps the parameters set on it (tracking id, client id ...) and sends hits built by
 * the HitBuilder classes to the core's store. Nothing is sent while the AnalyticsTracker is
 * suspended.
 */
public final class Hit extends InitializableLogger {
    public final Map<String, String> params = new HashMap<>();
    public TrackerConfig trackerConfig;

    public Hit(AnalyticsCore owner, String trackingId) {
        super(owner);
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
        params.put("useSecure", "1");
    }

    /**
     * The client id is made once per install and kept in the "analytics" preferences.
     */
    @Override
    public void onInitialize() {
        SharedPreferences preferences = service.context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String clientId = preferences.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("cid", clientId).apply();
        }
        params.put("&cid", clientId);
    }

    public void applyConfig(TrackerConfig config) {
        trackerConfig = config;
        if (config.trackingId != null) {
            set("&tid", config.trackingId);
        }
        if (config.sampleRate >= 0.0d) {
            set("&sf", Double.toString(config.sampleRate));
        }
        if (config.anonymizeIp >= 0) {
            set("&aip", config.anonymizeIp == 1 ? "1" : null);
        }
    }

    public void set(String name, String value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    /**
     * Sends one hit: this tracker's parameters overlaid with the given ones. A hit needs a hit type
     * (&t) and a tracking id (&tid); one without is dropped with a warning.
     */
    public void send(Map<String, String> hitParams) {
        ensureInitialized();
        if (service.getAnalyticsTracker().suspended) {
            return;
        }
        Map<String, String> all = new HashMap<>(params);
        if (hitParams != null) {
            all.putAll(hitParams);
        }
        if (all.get("&t") == null || all.get("&tid") == null) {
            logWarn("Missing hit type or tracking id, hit dropped", MapFormatter.format(all, 1));
            return;
        }
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("v", "1");
        for (Map.Entry<String, String> entry : all.entrySet()) {
            // Only the '&' parameters go on the wire, without their '&'.
            if (entry.getKey().startsWith("&") && entry.getValue() != null) {
                payload.put(entry.getKey().substring(1), entry.getValue());
            }
        }
        service.getServiceStore().addHit(new PendingHit(payload, service.clock.currentTimeMillis(),
                all.containsKey("&sf")));
    }
}
