/*
 * Prepares one document for conversion on a server and starts its upload. It first rejects files
 * whose extension the converter does not handle. It then puts a cache output folder, a fresh key,
 * the phase and the progress into the shared ConversionState. Next it configures a converter with
 * those values and an access token. A failure before the upload reaches the callback's fail with
 * the converter's code, while an unsupported file goes to the state's completion listener instead.
 */
package app.print.render;

import android.content.Context;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import app.net.client.ClientConfig;
import app.net.client.ClientFacade;
import app.net.client.RequestListener;
import app.net.request.RequestResult;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.UploadDocumentType;
import jp.co.fenrovex.oip.android.cnps.dc.type.ConstValueType;

/**
 * Starts the online conversion of the state's local copy: initializes the converter for the
 * conversion server (system property conversion.api.url, else ConstValueType.SERVER_URL) and
 * starts the upload. The converter reports the rest to the callback on its own threads.
 */
public class ConversionTask {
    public final Context context;
    public final ConversionState.ConversionCallback callback;

    public ConversionTask(Context context, ConversionState.ConversionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute() {
        // The state is reached through the callback, so this task and the later listener calls
        // work on one object.
        ConversionState state = callback.state;
        // A conversion cancelled before it starts does nothing and reports nothing.
        if (state.cancelled) {
            return;
        }
        int documentType = documentTypeOf(state.localPath);
        // Zero means no converter type matched, so the completion listener gets MSG_227 with
        // result 0 and false, and no folder, key or converter is created.
        if (documentType == 0) {
            state.completionListener.onResult(0, context.getString(R.string.MSG_227), false);
            return;
        }
        // The folder name is fixed, so every conversion writes under the same cache folder, and
        // mkdirs leaves an existing one as it is.
        File outputDir = new File(context.getCacheDir(), "docconv");
        outputDir.mkdirs();
        state.outputDir = outputDir.getPath();
        // A new key is made on every run and kept on the state, and the same value goes into the
        // converter settings below.
        state.encryptionKey = randomKey();
        // Phase and progress are reset before any listener can fire.
        state.phase = 0;
        state.progress = 0f;

        CNPSDocumentConverter converter = new CNPSDocumentConverter();
        // The state keeps the converter and the callback for the calls that arrive after execute
        // returns.
        state.converter = converter;
        state.callback = callback;
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("DownloadDataPath", state.outputDir);
        // A conversion.api.url system property takes the place of the built-in server address.
        settings.put("ServerName", System.getProperty("conversion.api.url", ConstValueType.SERVER_URL));
        settings.put("EncryptionKey", state.encryptionKey);
        // When no token could be had, an empty string is sent.
        settings.put("AuthorizationToken", accessToken());
        // A nonzero code ends the task before any listener is set, and fail gets that code.
        int code = converter.initialize(settings);
        if (code != 0) {
            callback.fail(code);
            return;
        }
        converter.setUploadListener(callback);
        converter.setDownloadListener(callback);
        HashMap<String, Object> upload = new HashMap<>();
        upload.put("UploadDocumentFilePath", state.localPath);
        upload.put("UploadDocumentType", documentType);
        upload.put("PrintTicket", "");
        code = converter.upload(upload);
        // Zero only means the upload was accepted; the outcome arrives later through the
        // listeners.
        if (code != 0) {
            callback.fail(code);
        }
    }

    /** The access token of the conversion service, or "" when none could be had. */
    public String accessToken() {
        RequestResult result = new ClientFacade(new ClientConfig())
                .performRequest(new String[]{"ijp.sse.dc"}, context, null, new RequestListener());
        // A null result, a nonzero code and missing data all give an empty string.
        return result != null && result.code == 0 && result.data != null ? result.data : "";
    }

    /** The upload type of the file by its extension: 1 PDF ... 7 xlsx, 0 for any other file. */
    public static int documentTypeOf(String path) {
        // A path with no dot has no extension and gets 0.
        if (path == null || path.lastIndexOf('.') < 0) {
            return 0;
        }
        // Only the text after the last dot counts, so "a.tar.DOCX" gives "docx". The root locale
        // keeps the lowercasing the same under every device language.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // Every type in the converter's range is tried in order, and the first whose text equals
        // the extension wins.
        for (int type = UploadDocumentType.DOCUMENT_TYPE_MIN_VALUE; type <= UploadDocumentType.DOCUMENT_TYPE_MAX_VALUE; type++) {
            if (UploadDocumentType.getDocumentTypeText(type).equals(extension)) {
                return type;
            }
        }
        return 0;
    }

    /** A 16-character key for the RC4 encryption of the downloaded pages. */
    public static String randomKey() {
        // The alphabet has 62 characters, and each of the 16 picks is drawn evenly from it by
        // SecureRandom.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
