/*
 * Reports one result code, with its source path and a flag for deleting the stored image.
 */
package app.print.render;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

    void onResult(int resultCode, String sourcePath, boolean isDeleteStoredImage);
}
