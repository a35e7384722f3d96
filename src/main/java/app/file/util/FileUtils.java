/*
 * Static file helpers. They detect a file's type from its first eight bytes, split names and pick
 * a free numbered path, delete files, and write lines or concatenate files. Failures are logged
 * and reported through the return value instead of being thrown. isDecodableImageType reads the
 * type codes that detectFileType returns.
 */
package app.file.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.support.util.AppHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public final class FileUtils {

    /**
     * <p>Detects the given file type by content.</p>
     * @param filePath The path to the file.
     * @return the file detected type
     */
    public static int detectFileType(@Nullable String filePath) {
        if (AppHelper.isEmptyString(filePath)) {
            return 0;
        }

        InputStream is = null;
        int result = 0;
        long val;

        try {
            is = new FileInputStream(filePath);
            // The eight header bytes are packed big-endian into one long. b[0] needs no mask,
            // because shifting it by 56 pushes its sign-extension bits out.
            byte[] b = new byte[8];

            boolean fullRead = false;
            try {
                // A read that returns fewer than 8 bytes, as for a file shorter than 8 bytes,
                // leaves the result at 0 even when the leading bytes would match.
                fullRead = is.read(b) == 8;
            } catch (IOException ioe) {
                Log2.printTrace(ioe);
            }

            if (fullRead) {
                val = ((long)b[0] << 56) | (((long)b[1] & 0xff) << 48) |
                        (((long)b[2] & 0xff) << 40) | (((long)b[3] & 0xff) << 32) |
                        (((long)b[4] & 0xff) << 24) | (((long)b[5] & 0xff) << 16) |
                        (((long)b[6] & 0xff) << 8)  | ((long)b[7] & 0xff);
                // Each mask keeps only the signature's length, so trailing bytes are ignored. For
                // example, 0x424D123400000000 masked with 0xffff000000000000 gives
                // 0x424D000000000000, which returns 101.
                if ((val & 0xffff000000000000L) == 0xffd8000000000000L) { // FF D8
                    result = 100;
                } else if (val == 0x89504e470d0a1a0aL) { // 89 "PNG" CR LF 1A LF
                    result = 102;
                } else if ((val & 0xffff000000000000L) == 0x424d000000000000L) { // "BM"
                    result = 101;
                } else if ((val & 0xffffffff00000000L) == 0x5249464600000000L) { // "RIFF"
                    result = 104;
                } else if ((val & 0xffffff0000000000L) == 0x4749460000000000L) { // "GIF"
                    result = 103;
                } else if ((val & 0xffffffff00000000L) == 0x2550444600000000L ||
                        (val & 0xffffffffff000000L) == 0x0a25504446000000L) { // "%PDF" or LF "%PDF"
                    result = 201;
                } else if ((val & 0xffff000000000000L) == 0x4949000000000000L
                        || (val & 0xffff000000000000L) == 0x4d4d000000000000L) { // "II" or "MM"
                    result = 105;
                } else if ((val & 0xffffff0000000000L) == 0x5049430000000000L) { // "PIC"
                    result = 106;
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing file, is logged, and 0 is returned.
            Log2.logClassCall(0, FileUtils.class, "binaryToFileType", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    Log2.printTrace(ioe);
                }
            }
        }

        return result;
    }

    @NonNull
    public static String[] splitFileName(@Nullable String fileName) {
        if (fileName == null) {
            fileName = "";
        }

        String nameOnly;
        String extension;

        // The extension keeps its dot. "a.b.txt" gives ["a.b", ".txt"], ".bashrc" gives ["",
        // ".bashrc"], "README" gives ["README", ""], and null gives ["", ""].
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos == 0) {
            nameOnly = "";
            extension = fileName;
        } else if (dotPos > 0){
            nameOnly = fileName.substring(0, dotPos);
            extension = fileName.substring(dotPos);
        } else {
            nameOnly = fileName;
            extension = "";
        }

        String[] result = new String[2];
        result[0] = nameOnly;
        result[1] = extension;

        return result;
    }

    @Nullable
    public static String createUniqueFilePath(@Nullable String filePath) {
        if (AppHelper.isEmptyString(filePath) ) {
            return null;
        }

        File outputFile = new File(filePath);
        // With no parent directory, dirFile is null and the candidate File resolves against the
        // current directory.
        File dirFile = outputFile.getParentFile();
        String originalFileName = outputFile.getName();
        String[] chunks = splitFileName(originalFileName);

        String fileNameOnly;
        String extension;
        if (chunks.length == 2) {
            fileNameOnly = chunks[0];
            extension = chunks[1];
        } else {
            fileNameOnly = originalFileName;
            extension = "";
        }

        if (fileNameOnly != null) {
            // Only a name part that starts with a dot is changed: ".a.txt" becomes "_a" + ".txt",
            // and ".." yields "_" + ".". ".bashrc" has an empty name part and stays as it is.
            if (fileNameOnly.startsWith(".")) {
                if (fileNameOnly.length() > 1) {
                    fileNameOnly = "_" + fileNameOnly.substring(1);
                } else {
                    fileNameOnly = "_";
                }
            }
            fileNameOnly = fileNameOnly.replace("/", "_");

            if (fileNameOnly != null) {
                fileNameOnly = fileNameOnly.replace(":", "_");
            }
        }
        int counter = 0;
        File retFile = new File(dirFile, fileNameOnly + extension);
        if (retFile.exists()) {
            // The counter goes before the extension: if "a.txt" exists, "a_1.txt", "a_2.txt" and
            // so on are tried until one does not exist.
            while (retFile.exists() && counter < Integer.MAX_VALUE) {
                retFile = new File(dirFile, fileNameOnly + "_" + ++counter + extension);
            }
        }

        // stays empty when no free name was found
        String result = "";
        // The name is only checked, not created. The canonical path is preferred, with the plain
        // path as a fallback on IOException.
        if (!retFile.exists()) {
            try {
                result = retFile.getCanonicalPath();
            } catch (IOException ioe) {
                result = retFile.getPath();
            }
        }
        Log2.logStaticCall(3, FileUtils.class, "createEmptyFilePath", originalFileName + " \u2192 " + retFile.getName());

        return result;
    }

    public static boolean isDecodableImageType(int fileType) {
        boolean result = false;

        // Only codes 100 to 104 count. 105, 106, 201 and 0 from detectFileType return false.
        switch (fileType) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public static boolean deleteFileIfExists(@Nullable String filePath) {
        boolean result = false;
        if (!AppHelper.isEmptyString(filePath)) {
            File fFile = new File(filePath);
            // True when the file is absent or is a regular file that was deleted. An empty path, a
            // directory or a failed delete gives false.
            if (!fFile.exists() || (fFile.isFile() && fFile.delete())) {
                result = true;
            }
        }
        return result;
    }

    public static boolean writeLinesToFile(@Nullable List<String> lines, @Nullable String filePath, boolean append) {
        boolean result = false;
        // Null lines or a null path return false without touching any file.
        if (lines != null && filePath != null) {
            BufferedWriter writer = null;

            try {
                // Text is encoded as UTF-8, and newLine appends the platform line separator after
                // every line, including the last.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, append), "UTF-8"));
                for (String line : lines) {
                    writer.append(line);
                    writer.newLine();
                }
                writer.flush();
                result = true;
            } catch (IOException ioe) {
                Log2.printTrace(ioe);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ieo) {
                        Log2.printTrace(ieo);
                    }
                }
            }
            // On any failure the file is deleted, except in append mode, where content written
            // earlier is kept.
            if (!result && !append) {
                (new File(filePath)).delete();
            }
        }

        return result;
    }

    /**
     * Copies the sources, in list order, into the target file. An unreadable source fails,
     * and on failure the target is deleted unless appending.
     */
    public static boolean concatFiles(@Nullable List<String> sources, @Nullable String filePath, boolean append) {
        boolean result = false;
        if (sources != null && filePath != null) {
            // An empty source list still opens the target, truncating it unless appending, and
            // returns true.
            try (OutputStream out = new FileOutputStream(filePath, append)) {
                byte[] buffer = new byte[8192];
                for (String source : sources) {
                    // A source that fails to open stops the loop, and bytes from earlier sources
                    // are already written by then.
                    try (InputStream in = new FileInputStream(source)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                result = true;
            } catch (IOException e) {
                Log2.printTrace(e);
            }
            if (!result && !append) {
                (new File(filePath)).delete();
            }
        }
        return result;
    }
}
