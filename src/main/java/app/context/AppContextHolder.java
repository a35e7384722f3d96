/*
 * Holds one process-wide static Context that other classes read directly.
 */
package app.context;

import android.content.Context;

/**
 * El contexto
 */
public class AppContextHolder {

    public static Context context;

}
