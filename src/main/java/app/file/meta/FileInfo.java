/*
 * Captures a file's URI, name, canonical path, canonical parent path and a numeric type code in
 * public fields at construction time. The type code comes from the directory flag or the
 * lower-cased path suffix, with FileUtils.detectFileType as the fallback. Equality and hashing
 * both use only the hash field, derived from the URI text, so FileInfo objects can serve as keys
 * in hash-based collections.
 */
package app.file.meta;

import app.file.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

/*
 * A container for file metadata; instances are compared by the hash of their URI.
 *
 */
public class FileInfo
{
    public URI				uri				= null;
    public String			name			= null;
    public int				typeCode		= 0;
    public String			parentPath		= null;
    public String			path			= null;
    /**
     * Stays -1 only when the constructor got null; becomes 0 if the URI could not be obtained,
     * else the URI string's hashCode.
     */
    public int				hash			= -1;

    // --------------------------------------------------------------------------------------------
    public FileInfo(File itemFile)
    {
        File    itemFileParent;
        int     lastIndexPath,
                lastIndexExt;


        // Get file components:
        if (itemFile != null)
        {
            // A SecurityException is swallowed, leaving uri null and therefore hash 0.
            try
            {
                uri = itemFile.toURI();
            }
            catch (SecurityException securityException)
            {
            }

            name = itemFile.getName();

            // Recognition based on the file extension
            if (itemFile.isDirectory())
            {
                // Directories get 500 without any suffix check.
                typeCode = 500;
            }
            else
            {
                String canonicalFileName = itemFile.getPath();

                if (canonicalFileName == null)
                {
                    typeCode = 0;
                }
                else
                {
                    // Locale.ENGLISH keeps lower-casing independent of the device locale, so
                    // "Report.DOCX" becomes "report.docx" and maps to 301.
                    String lowerCaseFileName = canonicalFileName.toLowerCase(Locale.ENGLISH);

                    if (lowerCaseFileName.endsWith(".doc") || lowerCaseFileName.endsWith(".docx"))
                    {
                        typeCode = 301;
                    }
                    else if (lowerCaseFileName.endsWith(".xls") || lowerCaseFileName.endsWith(".xlsx"))
                    {
                        typeCode = 300;
                    }
                    else if (lowerCaseFileName.endsWith(".ppt") || lowerCaseFileName.endsWith(".pptx"))
                    {
                        typeCode = 302;
                    }
                    else if (lowerCaseFileName.endsWith(".xps"))
                    {
                        typeCode = 400;
                    }
                    else
                    {
                        // Otherwise let the helper detect the type from the original path
                        typeCode = FileUtils.detectFileType(canonicalFileName);
                    }

                }
            }

            itemFile.length();

            itemFile.lastModified();

            // A path with no parent part, such as a bare relative name like "a.txt", leaves both
            // path and parentPath null.
            if (itemFile.getParent() == null)
            {
                path		= null;
                parentPath	= null;
            }
            else
            {
                try
                {
                    // Canonical resolution can fail with IOException; the plain path is used
                    // instead, and the parent below gets the same fallback.
                    path = itemFile.getCanonicalPath();
                }
                catch (IOException ioException)
                {
                    path = itemFile.getPath();
                }

                itemFileParent = new File(itemFile.getParent());
                try
                {
                    parentPath	= itemFileParent.getCanonicalPath();
                }
                catch(IOException ioException)
                {
                    parentPath 	= itemFileParent.getPath();
                }

                lastIndexPath 	= path.lastIndexOf(File.separator);
                lastIndexExt	= path.lastIndexOf(".");

                if (lastIndexExt >= 0)
                    path.substring(lastIndexExt);

                if ((lastIndexPath >= 0) && (lastIndexExt >= 0) && (lastIndexPath < lastIndexExt))
                    path.substring(lastIndexPath + 1, lastIndexExt);

            }
            // Reset from -1 so a non-null file always ends with hash 0 or the URI-based value.
            hash = 0;
            if (uri  != null) if (uri.toString() != null) hash = uri.toString().hashCode();
            String separator = File.separator;
        } // if (itemFile != null)


    } // public FileInfo(File itemFile)

    // --------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;

        if (object == null)
        {
            result = false;
        }
        else
        {
            // Any two FileInfo objects with equal hash count as equal, even if names or paths
            // differ; two built from null both have -1 and are equal.
            result =    (object instanceof FileInfo) &&
                    (hash == ((FileInfo)object).hash);
        }

        return result;
    } // public boolean equals(Object v)

    // --------------------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares the same field.
        return hash;
    } // public int hashCode() {

} // public class FileInfo
