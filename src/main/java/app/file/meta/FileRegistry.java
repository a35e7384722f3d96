/*
 * Declares a static instance reference and a static string-keyed map, neither assigned here.
 */
package app.file.meta;

import java.util.Map;

public class FileRegistry
{

    // --------------------------------------------------------------------------------------------
    public static FileRegistry instance;
    public static Map<String, Object> entries;
}
