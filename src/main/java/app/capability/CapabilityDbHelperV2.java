/*
 * Opens a separate version-2 database that holds one capability table with an integer id, an
 * integer version and two blob columns. onCreate and onUpgrade both build the same table
 * definition.
 */
package app.capability;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CapabilityDbHelperV2 extends SQLiteOpenHelper {
    public CapabilityDbHelperV2(Context context) {
        super(context, "canon.IjCsPrinterCapabilityData2", null, 2);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE capability (_id INTEGER PRIMARY KEY,version INTEGER,data BLOB,parms BLOB);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops the table before creating it again, so previously stored capability
        // rows do not survive a version change.
        db.execSQL("DROP TABLE IF EXISTS capability");
        db.execSQL("CREATE TABLE capability (_id INTEGER PRIMARY KEY,version INTEGER,data BLOB,parms BLOB);");
    }
}
