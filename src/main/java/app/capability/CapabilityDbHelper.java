package app.capability;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Uses a separate database file from CapabilityDbHelperV2, so the two helpers never share a
 * capability table.
 */
public class CapabilityDbHelper extends SQLiteOpenHelper {
    public CapabilityDbHelper(Context context) {
        super(context, "canon.IjCsPrinterCapabilityData", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
    }

    // Upgrading only drops the old table; it is not created again here.
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS capability");
    }
}
