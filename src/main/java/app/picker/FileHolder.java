/*
 * Mutable holder for one File reference, null until it is assigned.
 */
package app.picker;

import java.io.File;

public class FileHolder {
    public File file = null;
}
