/*
 * Persists a java.util.Properties set as a single file in a directory fixed at construction. The
 * constructor calls initialize, which creates the directory and records the file name;
 * loadProperties, saveProperties and deleteFile then all act on that name. A missing file reads as
 * an empty set, and saving goes through a temporary file that is renamed into place. Failures
 * surface as AtpException with a numeric code.
 */
package app.credentials;

import app.error.AtpException;
import app.security.crypto.HttpUtils;
import app.print.image.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyFileStore {
    public File directory;
    public String fileName;

    public PropertyFileStore(String storeDir, String storeName) {
        this.directory = null;
        this.fileName = null;
        initialize(storeDir, storeName);
    }

    /**
     * Reads the named file from the store directory. An absent file yields a new empty Properties,
     * a load I/O error becomes code 1003, and a null or empty name becomes code 1001. The stream
     * is closed in finally, and close errors are ignored.
     */
    public Object readProperties(String fn) throws AtpException {
        if (!HttpUtils.isNullOrEmpty(fn)) {
            File file = ImageUtil.getValidatedFile(this.directory, fn);
            Properties prop = new Properties();
            InputStream fis = null;
            try {
                if (!ImageUtil.isExistingFile(file)) {
                    return new Properties();
                }
                fis = ImageUtil.openFileInputStream(file);
                prop.load(fis);
            } catch (IOException e) {
                throw new AtpException(1003, e.getMessage(), e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            return prop;
        }
        throw new AtpException(1001);
    }

    /**
     * Does nothing when either argument is null or empty, which leaves directory and fileName null
     * so that later load, save and delete calls throw. Otherwise a plain file sitting at the
     * directory path is deleted, and the directory is created along with its parents.
     */
    public final void initialize(String dirName, String storeFileName) {
        if (HttpUtils.isNullOrEmpty(dirName)) {
            return;
        }
        if (!HttpUtils.isNullOrEmpty(storeFileName)) {
            if (dirName != null) {
                File file = new File(dirName);
                if (ImageUtil.isExistingFile(file) && !file.isDirectory()) {
                    file.delete();
                }
                if (!ImageUtil.isExistingFile(file)) {
                    file.mkdirs();
                }
                this.directory = file;
                this.fileName = storeFileName;
                return;
            }
            throw sneakyThrow(new AtpException(1000, "app dirname is null."));
        }
    }

    /**
     * Casts the result of readProperties to Properties; a failing cast is reported as code 102.
     */
    public Properties loadProperties() throws AtpException {
        String fn = this.fileName;
        try {
            return (Properties) readProperties(fn);
        } catch (ClassCastException cce) {
            throw new AtpException(102, cce.getMessage(), cce);
        }
    }

    /**
     * Requires both fileName and directory to be set and throws 1001 or 1000 otherwise. Failing to
     * create the .tmp file gives 1099, and any error while writing it, not only I/O, becomes 1004.
     */
    public void saveProperties(Properties prop) throws AtpException {
        String storeFileName = this.fileName;
        if (!HttpUtils.isNullOrEmpty(storeFileName)) {
            File fileDir = this.directory;
            if (fileDir != null) {
                if (storeFileName != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(fileDir.getPath());
                    sb.append('/');
                    sb.append(storeFileName);
                    String origPath = sb.toString();
                    ImageUtil.requirePath(origPath);
                    File file = new File(origPath);
                    File tmpFile = new File(origPath + ".tmp");
                    // The new contents are written to a temporary file, which replaces the old
                    // file only after store succeeds.
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException e) {
                        throw new AtpException(1099, e.getMessage(), e);
                    }
                    OutputStream fos = null;
                    try {
                        fos = ImageUtil.openFileOutputStream(tmpFile);
                        prop.store(fos, null);
                    } catch (IOException e) {
                        throw new AtpException(1004, e.getMessage(), e);
                    } catch (Throwable th) {
                        throw new AtpException(1004, th.getMessage(), th);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // The old file is deleted first because renameTo may not replace an existing
                    // target. If the rename then fails, 1004 is thrown and the new contents remain
                    // only in the .tmp file.
                    if (ImageUtil.isExistingFile(file)) {
                        file.delete();
                    }
                    if (!tmpFile.renameTo(file)) {
                        throw new AtpException(1004, "rename failed.");
                    }
                } else {
                    throw new AtpException(1001, "createNewFile fileName is null.");
                }
            } else {
                throw new AtpException(1000, "createNewFile fileDir is null.");
            }
        } else {
            throw new AtpException(1001);
        }
    }

    /**
     * Removes the store file if it exists and ignores the result of delete. Throws 1000 when no
     * directory was set and 1001 when the name is null or empty.
     */
    public void deleteFile() throws AtpException {
        String storeFileName = this.fileName;
        if (this.directory != null) {
            if (!HttpUtils.isNullOrEmpty(storeFileName)) {
                File file = ImageUtil.getValidatedFile(this.directory, storeFileName);
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            throw new AtpException(1001);
        }
        throw new AtpException(1000);
    }

    // Lets a checked exception escape a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
