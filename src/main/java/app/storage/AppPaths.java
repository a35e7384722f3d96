package app.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage folders, set by ImageUtil.initStoragePaths when the application starts. Every
 * work folder lies under rootDir (PATH_PREFIX); files under tempDirMarker are the app's own temporary
 * copies and may be deleted.
 */
public class AppPaths {
    public static final String TEMP_DIR_NAME = "tmp";

    /** The app's own storage root; outputs are accepted only below it. */
    public static String rootDir = "";

    public static String PATH_PREFIX = "";

    public static String baseDir = "";

    public static String tempDir = "";

    public static String tempDirectory = "";

    public static String tempDirMarker = "/" + TEMP_DIR_NAME + "/";

    public static String workDirectory = "";

    public static String scanDirectory = "";

    public static String CACHE_DIR = "";

    public static String cacheDirPath = "";

    public static String storeDirPath = "";

    /** Where saved scans and captures go. */
    public static String imageDir = "";

    public static String pdfDir = "";

    public static String captureDir = "";

    public static String documentDir = "";

    /** The folder the file pickers open first. */
    public static String defaultPath = "";

    public static String imageFolderPath = "";

    public static String imageFolderExtra = "";

    public static String documentFolderPath = "";

    public static String documentFolderExtra = "";

    /** Folders the folder picker does not offer (the app's own work folders). */
    public static List<String> excludedPaths = new ArrayList<>();

    /** Document types the app prints, indexed in parallel with fileTypeCodes. */
    public static final String[] mimeTypes = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    };

    /** 1 PDF (converted on the phone), 2 Word, 3 Excel, 4 PowerPoint (converted by the service). */
    public static final int[] fileTypeCodes = {1, 2, 2, 3, 3, 4, 4};

    public static final String[] fileExtensions = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"};
}
