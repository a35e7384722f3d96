/*
 * Checks a file path and numeric settings; validate runs its checks in fixed order and returns the
 * first failing error code, or 0.
 */
package app.file.validate;

import java.io.File;

public class FileValidator
{
    public int		type		= 0;

    public String   filePath	= null;
    public int		locked		= 0;

    /**
     * The default 0 fails validate, so callers must set a positive count.
     */
    public int		count		= 0;
    public int		status		= 0;

    /**
     * validate passes when both sizes are positive or neither is, so the -1 defaults pass
     * together; min 5 with max -1 fails.
     */
    public double	minSize		= -1.0;
    public double	maxSize		= -1.0;

    // Returns 0 when the file and the settings are valid, else an error code
    public int validate()
    {
        int error = 0;

        if (filePath == null)
        {
            error = 33952000;
        }
        else
        {
            File fileObject = new File(filePath);

            // A directory or a missing path gives its own code, and readability is tested only for
            // existing non-directories.
            boolean hasError = (fileObject.isDirectory() || !fileObject.exists());

            if (hasError)
            {
                error = 33960194;
            }
            else
            {
                boolean canReadFile = fileObject.canRead();
                if (!canReadFile)
                {
                    error = 33960200;
                }
            }
        }
        // Each later check runs only while error is still 0, so a file error is never replaced by
        // a settings error.
        if (error == 0)
        {
            if (locked != 0)
            {
                error = 33952000;
            }
        }
        if (error == 0)
        {
            if (type != 0 && type != 1 && type != 2 && type != 3)
            {
                error = 33952000;
            }
        }
        if (error == 0)
        {
            if (count <= 0)
            {
                error = 33952000;
            }
        }
        if (error == 0)
        {
            if (status != 0 && status != 1)
            {
                error = 33952000;
            }
        }
        if (error == 0)
        {
            boolean isMinValid = minSize > 0;
            boolean isMaxValid = maxSize > 0;
            boolean isMixError = isMinValid && !isMaxValid;
            if (isMixError)
            {
                error = 33952000;
            }
            if (!isMinValid && isMaxValid)
            {
                error = 33952000;
            }
        }

        return error;
    }// validate

    // --------------------------------------------------------------------------------------------
} // public class FileValidator
