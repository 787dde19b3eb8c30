package lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import lib.interfaces.OnSqlUpgradeListener;

/**
 * Holds the table list that defines the schema. onCreate and onUpgrade only see the tables added
 * before the database is first opened.
 */
public class SqlHelper extends SQLiteOpenHelper {
	private ArrayList<SqlTable> tables = new ArrayList<SqlTable>();
	private OnSqlUpgradeListener onSqlUpgradeListener;
	
	public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The factory argument is not used. null is always passed, so default cursors are used.
		super(context, name, null, version);
	}
	
	public SqlHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. Tables are created in the order
		// they were added.
		for(SqlTable table : tables)
			db.execSQL(table.getCreateSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Without a listener, an upgrade drops every listed table and recreates it, so all stored
		// rows are lost. Tables already removed from the list are not dropped.
		if(onSqlUpgradeListener == null){
			for(SqlTable table : tables)
				db.execSQL(table.getDropSql());
			onCreate(db);
		} else {
			// With a listener, the listener does the whole upgrade. No table is dropped or
			// recreated here.
			onSqlUpgradeListener.onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	/**
	 * Adds a table to the database scheme.
	 * 
	 * @param table The table to add
	 * @return The table added
	 */
	public SqlTable add(SqlTable table){
		tables.add(table);
		return table;
	}
	
	/**
	 * Removes a table from the database scheme.
	 * 
	 * @param table The table to remove
	 * @return True if removed the table correctly
	 */
	public boolean remove(SqlTable table){
		return tables.remove(table);
	}
	
	//Get & Set
	public OnSqlUpgradeListener getOnSqlUpgradeListener() {
		return onSqlUpgradeListener;
	}

	public void setOnSqlUpgradeListener(OnSqlUpgradeListener onSqlUpgradeListener) {
		this.onSqlUpgradeListener = onSqlUpgradeListener;
	}
}
