package app.file.meta.cache;

import java.util.HashMap;

public class CacheHolder
{
    // --------------------------------------------------------------------------------------------

    public CacheHolder()
    {
        // The map is created but not kept
        new HashMap<>();
    } // CacheHolder()

    // --------------------------------------------------------------------------------------------

} // public class CacheHolder
