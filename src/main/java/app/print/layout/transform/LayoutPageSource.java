/*
 * Declares the source path and page width and height a page source reports.
 */
package app.print.layout.transform;

import androidx.annotation.Nullable;

public interface LayoutPageSource {

    public @Nullable String getSourcePath();

    public int getPageWidth();

    public int getPageHeight();

}
