/*
 * Callback receiving an open database plus its old and new schema versions for migration.
 */
package lib.interfaces;

import android.database.sqlite.SQLiteDatabase;

public interface OnSqlUpgradeListener {
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
