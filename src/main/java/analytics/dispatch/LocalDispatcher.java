/*
 * Keeps the queued hits in memory and mirrors them to private preferences after each change, so
 * onInitialize can reload them in a later process. storeHit appends a hit and commits;
 * dispatchLocalHits takes hits from the front in batches, posts each batch as newline-separated
 * url-encoded lines with a fresh queue time, and removes a batch only after a 2xx answer. Both
 * check that they run on the analytics worker thread, and hitCount follows the list size after
 * every change.
 */
package analytics.dispatch;

import android.content.SharedPreferences;
import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.hit.AnalyticsContext;

/**
 * The hits of this process waiting for dispatch. They are kept in the private "analytics_hits"
 * preferences (pending.commit) so they outlive the process, and sent in batches of at most
 * AnalyticsSettings.getMaxHits() by HTTP POST to the host's batch path. Runs on the worker thread.
 */
public final class LocalDispatcher extends InitializableLogger {

    /**
     * The queue and its stored copy.
     */
    public final class HitQueue {
        /**
         * Oldest first: hits are appended at the end and batches are taken from the front.
         */
        public final List<PendingHit> hits = new ArrayList<>();

        public void commit() {
            // Each hit is stored as "timestamp encodedPayload", e.g. 5000 with {v=1, t=event}
            // gives "5000 v=1&t=event". The HashSet drops identical lines and keeps no order, so
            // reloaded hits come back in set order.
            Set<String> lines = new HashSet<>();
            for (PendingHit hit : hits) {
                lines.add(hit.timestamp + " " + encode(hit.payload));
            }
            // The whole set replaces the stored one each time; apply writes it asynchronously.
            preferences().edit().putStringSet("hits", lines).apply();
        }
    }

    public final HitQueue pending = new HitQueue();
    /** Number of hits in the queue. */
    public long hitCount;
    public boolean syncing;

    public LocalDispatcher(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    public SharedPreferences preferences() {
        return service.context.getSharedPreferences("analytics_hits", Context.MODE_PRIVATE);
    }

    /**
     * Loads the hits stored by an earlier process.
     */
    @Override
    public void onInitialize() {
        // With nothing stored, the queue starts empty and hitCount stays 0.
        Set<String> lines = preferences().getStringSet("hits", null);
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            // Text before the first space is the timestamp and the rest is the encoded payload,
            // matching the format written by commit.
            int space = line.indexOf(' ');
            Map<String, String> payload = new LinkedHashMap<>();
            for (String pair : line.substring(space + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 skips pairs that have no '=' or an empty key.
                if (eq > 0) {
                    payload.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            // The sampled flag is not stored, so every reloaded hit is marked not sampled.
            pending.hits.add(new PendingHit(payload, Long.parseLong(line.substring(0, space)), false));
        }
        hitCount = pending.hits.size();
    }

    public static String encode(Map<String, String> payload) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            // Null values are skipped, so they reach neither the wire nor storage.
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are form-encoded in UTF-8, so a '&' or '=' inside a value cannot
            // split a pair; e.g. a value of "x y" is written as "x+y".
            builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    public void storeHit(PendingHit hit) {
        AnalyticsContext.checkThread();
        pending.hits.add(hit);
        hitCount = pending.hits.size();
        pending.commit();
        logVerbose("Hit stored", hitCount);
    }

    public void beginSync() {
        syncing = true;
    }

    public void endSync() {
        syncing = false;
    }

    /**
     * Sends the queued hits batch by batch; a batch the server does not accept with a 2xx answer
     * stays queued and ends this dispatch.
     */
    public void dispatchLocalHits() throws java.io.IOException {
        AnalyticsContext.checkThread();
        while (!pending.hits.isEmpty()) {
            // Copies the first min(maxHits, size) hits; e.g. 45 hits with maxHits 20 are sent in
            // batches of 20, 20 and 5.
            List<PendingHit> batch = new ArrayList<>(
                    pending.hits.subList(0, Math.min(AnalyticsSettings.getMaxHits(), pending.hits.size())));
            StringBuilder body = new StringBuilder();
            long now = service.clock.currentTimeMillis();
            for (PendingHit hit : batch) {
                Map<String, String> payload = new LinkedHashMap<>(hit.payload);
                // queue time: how long the hit waited
                payload.put("qt", String.valueOf(Math.max(0, now - hit.timestamp)));
                body.append(encode(payload)).append('\n');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    AnalyticsSettings.getHostName() + AnalyticsSettings.getBatchPath()).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(61000);
                connection.setRequestProperty("User-Agent", "GoogleAnalytics/" + VersionInfo.version);
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                // A fixed length lets the body stream without buffering and sets Content-Length.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
                int status = connection.getResponseCode();
                // e.g. 204 / 100 is 2, so the batch is accepted; 302 or 500 returns with the batch
                // still queued. An IOException propagates and also leaves the queue as it is.
                if (status / 100 != 2) {
                    logWarn("Batch upload failed with status", status);
                    return;
                }
            } finally {
                // Also runs on the early return after a failed status.
                connection.disconnect();
            }
            // PendingHit does not override equals, so this removes exactly the objects that were
            // sent.
            pending.hits.removeAll(batch);
            hitCount = pending.hits.size();
            // Committed after each accepted batch, so a later failure does not resend batches the
            // server already took.
            pending.commit();
            logVerbose("Hits dispatched", batch.size());
        }
    }
}
