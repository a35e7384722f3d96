/*
 * Reads two XML text files from app directories and pairs them, and extracts a zip stream into a
 * root directory. loadContents wraps emitContents and emitNamedContents in two Singles through
 * ContentsEmitter and NamedContentsEmitter. It zips their results with ContentPairZipper into a
 * KeyValue whose key is the contents.xml text and whose value is the named file's text. The files
 * are read only when the Single is subscribed. unzipContents does its extraction during the call
 * itself: it creates parent directories per entry and rejects any path whose canonical form leaves
 * the root. deleteRecursively removes a directory tree depth first.
 */
package app.contents;

import android.annotation.SuppressLint;
import android.content.Context;

import app.domain.velvanex.model.KeyValue;
import app.domain.velvanex.model.StreamHolder;
import app.print.context.PrinterHelper;
import app.print.image.ImageUtil;


import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableEmpty;
import io.reactivex.internal.operators.single.SingleZipArray;

public class ContentsLoader implements ContentsSource {
    /**
     * Taken from the application context at construction; every directory path and the resource
     * name below are resolved through it.
     */
    public Context context;

    public ContentsLoader() {
        this.context = MyApplication.getAppContext();
    }

    /**
     * Reads contents.xml from the contents directory and passes its whole text to the emitter
     * through onSuccess; a read failure escapes as IOException.
     */
    public void emitContents(SingleEmitter<String> emitter) throws java.io.IOException {
        String localeFileFullPath = PrinterHelper.getContentsDir(this.context) + "/" + "contents.xml";
        final String contents = PrinterHelper.readTextFile(localeFileFullPath);
        emitter.onSuccess(contents);
    }

    /**
     * Tries <printerName>.xml first, then EN.xml in the same directory; if neither exists, the
     * emitter gets an IllegalStateException through onError instead of a value.
     */
    public void emitNamedContents(final String printerName, SingleEmitter<String> emitter) throws IOException {
        String localeFileFullPath = PrinterHelper.getPrinterStringsDir(this.context) + "/" + printerName + ".xml";

        File xmlFile = new File(localeFileFullPath);

        if (xmlFile.exists() == true) {
            final String printerNames = PrinterHelper.readTextFile(localeFileFullPath);

            emitter.onSuccess(printerNames);
        } else {
            String localeFileFullPathFallback = PrinterHelper.getPrinterStringsDir(this.context) + "/" + "EN.xml";
            File xmlFileFallback = new File(localeFileFullPathFallback);

            if (xmlFileFallback.exists() == true) {
                final String printerNames = PrinterHelper.readTextFile(localeFileFullPathFallback);

                emitter.onSuccess(printerNames);
            } else {
                // The failure goes through onError rather than being thrown, so the zipped Single
                // ends with this error instead of a value.
                RuntimeException error = new IllegalStateException("velvanex gs contents error.");
                emitter.onError(error);
            }
        }
    }

    @SuppressLint("CheckResult")
    public Single<KeyValue> loadContents() {
        // This resource string decides which <name>.xml emitNamedContents looks for.
        final String contentsName = this.context.getString(R.string.appli_printer_name);
        // Single.create defers the reads until subscription, so each new subscriber reads both
        // files again.
        Single<String> contentsEmitter = Single.create(new ContentsEmitter(this));
        Single<String> namedContentsEmitter = Single.create(new NamedContentsEmitter(this, contentsName));
        ContentPairZipper zipper = ContentPairZipper.INSTANCE;

        ObjectHelper.requireNonNull(contentsEmitter, "source1 is null");
        ObjectHelper.requireNonNull(namedContentsEmitter, "source2 is null");
        ObjectHelper.requireNonNull(zipper, "f is null");
        // Functions.toFunction turns the two-argument zipper into the Object[] function
        // SingleZipArray expects; array slot 0 becomes the key and slot 1 the value.
        Function zipFunction = Functions.toFunction(zipper);
        SingleSource[] sources = new SingleSource[2];
        sources[0] = contentsEmitter;
        sources[1] = namedContentsEmitter;
        ObjectHelper.requireNonNull(zipFunction, "zipper is null");
        ObjectHelper.requireNonNull(sources, "sources is null");
        // SingleZipArray subscribes to both sources and emits one KeyValue once both succeed; an
        // error from either source becomes the result's error.
        return new SingleZipArray<>(sources, zipFunction);
    }

    /**
     * Children are deleted before their directory, because File.delete cannot remove a non-empty
     * directory. A path that does not exist returns at once, and a null listFiles result skips the
     * children.
     */
    public final void deleteRecursively(File dirObj) {
        try {
            if (!dirObj.exists())
                return;
            if (dirObj.isDirectory()) {
                File[] files = dirObj.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
            }
            dirObj.delete();
        } catch (Exception e) {
            throw e;
        }
    }

    public Completable unzipContents(final StreamHolder holder) {
        final String strPathOfVelvaNexDirectoryRoot = PrinterHelper.getVelvaNexRootDir(this.context);
        final File velvaNexDir = new File(strPathOfVelvaNexDirectoryRoot);
        // The root is created before extraction when absent, so the canonical root and the
        // first-level mkdir calls have a real parent.
        if (!velvaNexDir.exists()) {
            ImageUtil.createDirectoryPath(strPathOfVelvaNexDirectoryRoot, true);
        }

        String strPathOfVelvaNexDirectory = velvaNexDir.getPath();
        String[] nameSplitArray;
        String errorString = "Unzip Error for SecutiryExcepiton";
        File parentDir;
        File rootOutputDir = new File(strPathOfVelvaNexDirectory);

        BufferedOutputStream bufferedOutputStream = null;
        ZipInputStream in = null;

        try {
            in = new ZipInputStream(holder.stream);

            ZipEntry zipEntry = null;
            File zipEntryFile;

            // Directory entries are skipped; directories are created instead from each file
            // entry's path segments.
            while ((zipEntry = in.getNextEntry()) != null) {
                zipEntryFile = new File(zipEntry.getName());
                if (zipEntry.isDirectory() == false) {
                    String canonicalRoot = rootOutputDir.getCanonicalPath();

                    // For an entry named a/b/c.xml the split gives [a, b, c.xml]. The loop creates
                    // root/a and then root/a/b, and the last segment is the file name.
                    nameSplitArray = zipEntry.getName().split("/");
                    // Create each parent directory of the entry, checking it stays inside the root
                    String parentPath = strPathOfVelvaNexDirectory;
                    for (int loop = 0; loop < nameSplitArray.length - 1; loop++) {
                        String canonicalPath;
                        parentPath = parentPath + "/" + nameSplitArray[loop];
                        parentDir = new File(parentPath);

                        canonicalPath = parentDir.getCanonicalPath();
                        // The containment rule: the canonical path must equal the root or start
                        // with the root plus a separator. The separator keeps a sibling such as
                        // rootX from passing as a prefix match, and a segment like .. that
                        // resolves above the root throws SecurityException.
                        if (canonicalPath != null && (canonicalPath.equals(canonicalRoot) || canonicalPath.startsWith(canonicalRoot + File.separator))) {
                        } else {
                            throw new SecurityException(errorString);
                        }

                        // mkdir makes one level at a time; this works because the loop creates the
                        // parents in order, and an existing directory is left as is.
                        parentDir.mkdir();
                    }

                    StringBuilder retPath = new StringBuilder();
                    retPath.append(rootOutputDir.getPath()).append("/");
                    retPath.append(zipEntryFile.toString());
                    File entryFile = new File(retPath.toString());
                    // The full entry path is checked again, because a name without a slash never
                    // enters the loop above.
                    String canonicalPath = entryFile.getCanonicalPath();
                    if (canonicalPath != null && (canonicalPath.equals(canonicalRoot) || canonicalPath.startsWith(canonicalRoot + File.separator))) {
                    } else {
                        throw new SecurityException(errorString);
                    }

                    String retFilePath = rootOutputDir.getPath() + "/" + zipEntryFile.toString();

                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(retFilePath));
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file receives only its own bytes.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, len);
                    }

                    // Closing the entry before the next getNextEntry call moves the stream to the
                    // following entry.
                    in.closeEntry();

                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                        bufferedOutputStream = null;
                    }
                }
            }
            in.close();

            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
                bufferedOutputStream = null;
            }
        } catch (Throwable e) {
            // On any failure both streams are closed and the original throwable is rethrown
            // unchanged; if closing fails, that error is thrown instead.
            try {
                if (in != null) {
                    in.close();
                }

                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (Throwable closeError) {
                throw ContentsLoader.<RuntimeException>sneakyThrow(closeError);
            }
            throw ContentsLoader.<RuntimeException>sneakyThrow(e);
        }

        // Extraction has already finished, or thrown, by this point, so the caller gets an
        // already-completed Completable and errors arrive as exceptions from the call itself.
        return CompletableEmpty.INSTANCE;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked throwables propagate without a throws
        // clause.
        throw (T) thrown;
    }
}
