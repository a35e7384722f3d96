package app.support.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import app.gst.correction.quad.Line;
import app.gst.correction.quad.Quad;
import app.text.edit.DomainName;
import app.text.edit.EditGroup;

/**
 * Small static helpers: argument checks, strings, the parameter arrays of the layout code, the quad
 * handles of the capture screen, the parcel field writer, and the usage log file.
 *
 * The usage log is a text of entries "name,value" joined by "&" (name is the label, or label:key for
 * a keyed entry), kept in a file XOR-masked with LOG_MASK.
 */
public class AppHelper {

    public static final int LOG_MASK = 0x5a;

    // ---- checks

    public static <T> T requireNonNull(@Nullable T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T requireNonNullWith(@Nullable T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static String requireNonEmpty(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static boolean isEmptyString(@Nullable String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(@Nullable String value) {
        return isEmptyString(value);
    }

    public static boolean isListEmpty(@Nullable List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean stringsEqual(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int parseIntOrDefault(@Nullable String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A native result as the operation's result: 0 (success) stays 0, any failure gives 1. */
    public static int booleanToInt(int result) {
        return result == 0 ? 0 : 1;
    }

    /** Whether every character of text is in the character class (e.g. "a-zA-Z0-9"). */
    public static boolean matchesPattern(@Nullable String text, String characterClass) {
        return text != null && text.matches("[" + characterClass + "]+");
    }

    /** "&pr" and 2 give "&pr2". */
    public static String appendIndexSuffix(String prefix, int index) {
        return prefix + index;
    }

    public static boolean fileExists(@Nullable String path) {
        return path != null && new File(path).exists();
    }

    /** The MD5 digest of the text's UTF-8 bytes, or null when MD5 is not available. */
    @Nullable
    public static byte[] md5Bytes(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The stream decrypted with the key (RC4); throws IOException when the cipher is not available. */
    public static InputStream createDecryptingStream(@NonNull InputStream in, @NonNull String key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("ARC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
            return new CipherInputStream(in, cipher);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---- parameter arrays of the layout code

    public static int getIntOrDecodeSize(@Nullable SparseArray<Object> params, int key, int defaultValue) {
        if (params == null) {
            return defaultValue;
        }
        Object value = params.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** The int under key, -1 when there is none. */
    public static int getIntValue(@Nullable SparseArray<Object> params, int key) {
        return getIntOrDecodeSize(params, key, -1);
    }

    public static String getStringOrDefault(@Nullable SparseArray<Object> params, int key, @Nullable String defaultValue) {
        if (params == null) {
            return defaultValue;
        }
        Object value = params.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Nullable
    public static String getStringValue(@Nullable SparseArray<Object> params, int key) {
        return getStringOrDefault(params, key, null);
    }

    /** The scale of the matrix (its x scale, rotation included); 0 for a null matrix. */
    public static float getMatrixScale(@Nullable Matrix matrix) {
        if (matrix == null) {
            return 0f;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** The bounds of a width x height image after the matrix, or null without a matrix. */
    @Nullable
    public static RectF mapToRect(@Nullable Matrix matrix, int width, int height) {
        if (matrix == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, width, height);
        matrix.mapRect(rect);
        return rect;
    }

    // ---- quad handles: 0 to 3 are the corners, 4 to 7 the edges (edge i runs from corner i-1 to
    // corner i, as Quad.midpoints and Quad.buildLines number them)

    public static boolean isFirstGroup(int handle) {
        return handle >= 0 && handle <= 3;
    }

    public static boolean isInRange4To7(int handle) {
        return handle >= 4 && handle <= 7;
    }

    /** Corner handle, or (0, 0) for any other handle. */
    public static PointF pointOrZero(int handle, @NonNull Quad quad) {
        return isFirstGroup(handle) ? quad.getCorner(handle) : new PointF(0f, 0f);
    }

    /** The middle of edge handle (4 to 7), or null for any other handle. */
    @Nullable
    public static PointF pointFromRange(int handle, @NonNull Quad quad) {
        if (!isInRange4To7(handle)) {
            return null;
        }
        return Quad.midpoints(quad.corners)[handle - 4];
    }

    /** The corner an edge handle starts from (corner i-1 of edge i), or null for any other handle. */
    @Nullable
    public static PointF previousPoint(int handle, @NonNull Quad quad) {
        if (!isInRange4To7(handle)) {
            return null;
        }
        return quad.getCorner((handle - 4 + 3) % 4);
    }

    /** Where handle is drawn: the corner or the middle of the edge. */
    @Nullable
    public static PointF handlePoint(int handle, @NonNull Quad quad) {
        return isFirstGroup(handle) ? quad.getCorner(handle) : pointFromRange(handle, quad);
    }

    /** The line of edge handle (4 to 7), or null for any other handle. */
    @Nullable
    public static Line getPointPair(int handle, @NonNull Quad quad) {
        if (!isInRange4To7(handle)) {
            return null;
        }
        return Quad.buildLines(quad.corners)[handle - 4];
    }

    // ---- parcel fields: each field is an int header (size << 16 | id) and its data; an object is
    // a header 0xFFFF4F45 followed by its byte size

    public static app.feature.common.DescriptionHelper newHolder(@NonNull Object owner) {
        return new app.feature.common.DescriptionHelper(owner);
    }

    public static int beginHeader(@NonNull Parcel out) {
        out.writeInt(0xFFFF0000 | 0x4F45);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void finishObjectHeader(@NonNull Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    static int beginField(Parcel out, int id) {
        out.writeInt(0xFFFF0000 | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void writeIntField(@NonNull Parcel out, int id, int value) {
        out.writeInt((4 << 16) | id);
        out.writeInt(value);
    }

    public static void writeLongField(@NonNull Parcel out, int id, long value) {
        out.writeInt((8 << 16) | id);
        out.writeLong(value);
    }

    /** A null value is written as an empty field with writeNull, else left out. */
    public static void writeStringField(@NonNull Parcel out, int id, @Nullable String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                out.writeInt(id);
            }
            return;
        }
        int start = beginField(out, id);
        out.writeString(value);
        finishObjectHeader(out, start);
    }

    // ---- the usage log

    /** The usage log text in the file, or null when there is no file. */
    @Nullable
    public static String readDecodedFile(@Nullable String fileName) {
        if (fileName == null || !new File(fileName).isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                for (int i = 0; i < n; i++) {
                    buffer[i] ^= LOG_MASK;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text masked; 0 on success, -1 on failure. */
    public static int writeXorEncodedFile(@NonNull String fileName, @NonNull String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= LOG_MASK;
        }
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The entry "name,value" for name in the log text, or null. */
    @Nullable
    public static String getQueryParam(@Nullable String text, @Nullable String name) {
        if (text == null || name == null) {
            return null;
        }
        for (String entry : text.split("&")) {
            if (entry.startsWith(name + ",")) {
                return entry;
            }
        }
        return null;
    }

    /** What follows the first comma, or null. */
    @Nullable
    public static String getAfterComma(@Nullable String entry) {
        if (entry == null) {
            return null;
        }
        int comma = entry.indexOf(',');
        return comma < 0 ? null : entry.substring(comma + 1);
    }

    /** The log text without the entry for name; null for a null text. */
    @Nullable
    public static String removeQueryParam(@Nullable String text, @Nullable String name) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String entry : text.split("&")) {
            if (entry.isEmpty() || name != null && entry.startsWith(name + ",")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry);
        }
        return sb.toString();
    }

    static String entryName(String label, @Nullable String key) {
        return key == null ? label : label + ":" + key;
    }

    /**
     * Adds the value to the pending edits: merged into the edit with the same label and key, else a
     * new one (append replaces, otherwise numbers add up and texts are joined).
     */
    public static void addOrMergeEntry(@NonNull List<EditGroup> pending, String label, String key, DomainName value, boolean append) {
        for (EditGroup group : pending) {
            if (group.label.equals(label) && group.entries.containsKey(key)) {
                group.entries.get(key).append(value, append);
                return;
            }
        }
        pending.add(new EditGroup(label, key, value, append));
    }

    /**
     * Writes one edit into the log text: the entry for label (and key) gets value, replacing it with
     * append, else merged with its value.
     */
    public static void updateAttributeEntry(@NonNull StringBuilder tree, String label, @Nullable String key, DomainName value, boolean append) {
        String name = entryName(DomainName.stripPunctuation(label), key == null ? null : DomainName.stripPunctuation(key));
        String text = tree.toString();
        String old = getAfterComma(getQueryParam(text, name));
        DomainName merged;
        if (old == null) {
            merged = value;
        } else {
            try {
                merged = new DomainName(Integer.parseInt(old), false);
            } catch (NumberFormatException e) {
                merged = new DomainName(old);
            }
            merged.append(value, append);
        }
        String rest = removeQueryParam(text, name);
        tree.setLength(0);
        tree.append(rest);
        if (tree.length() > 0) {
            tree.append('&');
        }
        tree.append(name).append(',').append(merged.asString());
    }

    /** The XML document of a printer information report (type 2). */
    public static String buildPliRootElement(int type, String data, String deviceId, String model, String version) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Report Type=\"" + type + "\" Version=\"" + version + "\">"
                + "<DeviceId>" + escape(deviceId) + "</DeviceId>"
                + "<Model>" + escape(model) + "</Model>"
                + "<Data>" + data + "</Data>"
                + "</Report>";
    }

    /** The XML document of a usage log report (type 1). */
    public static String buildXmlDocument(int type, String data, String guid, String dateTime, String version) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<Report Type=\"" + type + "\" Version=\"" + version + "\">"
                + "<GUID>" + escape(guid) + "</GUID>"
                + "<SendedTime>" + escape(dateTime) + "</SendedTime>"
                + "<Data>" + data + "</Data>"
                + "</Report>";
    }

    static String escape(@Nullable String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The app-info config (ijs_conf.json): "show" and "min_version_code_app", and per print-app
     * group ("cp", "minp", "paweb") a list of {"min_version_code", "support_models"}. Null when the
     * JSON is missing or does not parse.
     */
    @Nullable
    public static app.cache.config.model.CloudConfig parseRatingConfig(@Nullable app.cache.config.model.ConfigJson config) {
        if (config == null || config.json == null) {
            return null;
        }
        try {
            org.json.JSONObject root = new org.json.JSONObject(config.json);
            app.cache.config.model.CloudConfig result = new app.cache.config.model.CloudConfig(0);
            result.showRule = new app.cache.config.model.CloudConfig.ShowRule(root.optInt("show"), root.optInt("min_version_code_app"));
            List<app.cache.config.model.SupportModelsEntry> cp = parseChannelEntries(root.optJSONArray("cp"));
            List<app.cache.config.model.SupportModelsEntry> minp = parseChannelEntries(root.optJSONArray("minp"));
            List<app.cache.config.model.SupportModelsEntry> paweb = parseChannelEntries(root.optJSONArray("paweb"));
            result.cpEntries = cp == null ? null : new app.cache.config.model.CloudConfig.CpEntryList(cp);
            result.minpEntries = minp == null ? null : new app.cache.config.model.CloudConfig.MinpEntryList(minp);
            result.pawebEntries = paweb == null ? null : new app.cache.config.model.CloudConfig.PaWebEntryList(paweb);
            return result;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Nullable
    static List<app.cache.config.model.SupportModelsEntry> parseChannelEntries(@Nullable org.json.JSONArray array)
            throws org.json.JSONException {
        if (array == null) {
            return null;
        }
        List<app.cache.config.model.SupportModelsEntry> entries = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject entry = array.getJSONObject(i);
            org.json.JSONArray models = entry.optJSONArray("support_models");
            List<String> names = new java.util.ArrayList<>();
            for (int j = 0; models != null && j < models.length(); j++) {
                names.add(models.getString(j));
            }
            entries.add(new app.cache.config.model.SupportModelsEntry(entry.getInt("min_version_code"), names));
        }
        return entries;
    }
}
