package lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thin wrapper over SqlHelper. db is null until open() runs, so every query method requires open()
 * to have been called first.
 */
public class SqlDatabase {
	protected SqlHelper dbHelper;
	protected SQLiteDatabase db;

	public SqlDatabase(Context context, String name, int version) {
		// The helper keeps the schema. Tables must be added through getDbHelper() before the first
		// open, because they are created only when the database file is made.
		dbHelper = new SqlHelper(context, name, version);
	}
	
	/**
	 * Opens the database for later use.
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// The first call creates the database, or upgrades it when the version changed, through
		// SqlHelper.
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the database.
	 */
	public void close() {
		// Closing the helper also closes db. db still holds the closed handle until open() runs
		// again.
		dbHelper.close();
	}
	
	/**
	 * Inserts values in a specified table.
	 * 
	 * @param table SqlTable to operate on
	 * @param values The values to insert in ContentValues object
	 */
	public void insert(SqlTable table, ContentValues values){
		// The row id from SQLiteDatabase.insert, which is -1 on failure, is not returned to the
		// caller.
		db.insert(table.getName(), null, values);
	}
	
	/**
	 * Updates values in a specified table.
	 * 
	 * @param table SqlTable to operate on
	 * @param values The values to update in ContentValues object
	 * @param whereClause Condition for the query
	 * @param whereArgs The arguments for the 'where clause'
	 * @return Number of rows affected
	 */
	public int update(SqlTable table, ContentValues values, String whereClause, String[] whereArgs){
		return db.update(table.getName(), values, whereClause, whereArgs);
	}
	
	/**
	 * Updates values in a specified table. For the security the WHERE is required, if you want to
	 * update all values use 'null' instead
	 * 
	 * @param table SqlTable to operate on
	 * @param values The values to update in ContentValues object
	 * @param whereClause Condition for the query
	 */
	public int update(SqlTable table, ContentValues values, String whereClause){
		// Without whereArgs, whereClause must not contain any "?" placeholders.
		return update(table, values, whereClause, null);
	}
	
	/**
	 * Updates all values in a specified table.
	 * If you want to update only some values use update(table, values, whereClause)
	 * instead.
	 * 
	 * @param table SqlTable to operate on
	 * @param values The values to update in ContentValues object
	 * @return Number of rows affected
	 */
	public int update(SqlTable table, ContentValues values){
		// A null where clause updates every row in the table.
		return update(table, values, null, null);
	}
	
	/**
	 * Deletes values in a specified table. For the security the WHERE is required, if you want to
	 * delete all values use 'null' instead
	 * 
	 * @param table SqlTable to operate on
	 * @param whereClause Condition for the query
	 * @param whereArgs The arguments for the 'where clause'
	 * @return Number of rows affected if a whereClause is passed in, 0 otherwise.
	 */
	public int delete(SqlTable table, String whereClause, String[] whereArgs){
		return db.delete(table.getName(), whereClause, whereArgs);
	}
	
	/**
	 * Deletes values in a specified table. For the security the WHERE is required, if you want to
	 * delete all values use 'null' instead
	 * 
	 * @param table SqlTable to operate on
	 * @param whereClause Condition for the query
	 * @return Number of rows affected if a whereClause is passed in, 0 otherwise.
	 */
	public int delete(SqlTable table, String whereClause){
		// A null whereClause deletes every row.
		return delete(table, whereClause, null);
	}
	
	/**
	 * Deletes all values in a specified table.
	 * If you want to delete only some values use delete(table, whereClause)
	 * instead.
	 * 
	 * @param table SqlTable to operate on
	 * @return Number of rows affected if a whereClause is passed in, 0 otherwise.
	 */
	public int delete(SqlTable table){
		return delete(table, null);
	}
	
	/**
	 * Selects all columns from the specified table and 
	 * returns its cursor.
	 * This method is made for reading.
	 * If you want to write/change the data use 
	 * getDb() method instead in case of performance.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition 
	 * @param order Order by [column_name, ...]
	 * @param limit Optional. The limit of the entries
	 */
	public Cursor getCursor(SqlTable table, String condition, String order, int limit){
		// condition and order are inserted as written, so any values in them must already be
		// quoted. Example: table "notes", condition "done=0", order "_id DESC" and limit 5 give
		// "SELECT * FROM notes WHERE done=0 ORDER BY _id DESC LIMIT 5". A limit of 0 or less adds
		// no LIMIT.
		String sql = "SELECT * FROM " + table.getName() +
				(!Utilities.isEmpty(condition) ? " WHERE " + condition : "") +
				(!Utilities.isEmpty(order) ? " ORDER BY " + order : "") +
				(!Utilities.isEmpty(limit) && limit > 0 ? " LIMIT " + limit : "");
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, null);
	}
	
	/**
	 * Selects all columns from the specified table and 
	 * returns its cursor.
	 * This method is made for reading.
	 * If you want to write/change the data use 
	 * getDb() method instead in case of performance.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition 
	 * @param order Order by [column_name, ...]
	 */
	public Cursor getCursor(SqlTable table, String condition, String order){
		return getCursor(table, condition, order, 0);
	}
	
	/**
	 * Selects all columns from the specified table and 
	 * returns its cursor.
	 * This method is made for reading.
	 * If you want to write/change the data use 
	 * getDb() method instead in case of performance.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition
	 */
	public Cursor getCursor(SqlTable table, String condition){
		return getCursor(table, condition, "");
	}
	
	/**
	 * Selects all columns from the specified table and 
	 * returns its cursor.
	 * This method is made for reading.
	 * If you want to write/change the data use 
	 * getDb() method instead in case of performance.
	 * 
	 * @param table Table to operate on
	 */
	public Cursor getCursor(SqlTable table){
		return getCursor(table, "");
	}
	
	/**
	 * Executes a query and returns the data calculated
	 * in an array, each item containing a hash map with
	 * the columns as keys and the values as values.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition 
	 * @param order Order by [column_name, ...]
	 * @param limit Optional. The limit of the entries
	 * @return The calculated array
	 */
	public ArrayList<HashMap<String,String>> select(SqlTable table, String condition, String order, int limit){
		ArrayList<HashMap<String,String>> query = new ArrayList<HashMap<String,String>>();
		
		Cursor cursor = getCursor(table, condition, order, limit);
		// moveToFirst is false when there are no rows, so an empty result gives an empty list.
		if(cursor.moveToFirst()){
			do{
				HashMap<String,String> tmp = new HashMap<String,String>();
				int cols = cursor.getColumnCount();
				for(int i = 0; i < cols; i++)
					tmp.put(cursor.getColumnName(i), cursor.getString(i));
				query.add(tmp);
			} while(cursor.moveToNext());
		}
		// The rows are already copied into maps, so the list stays usable after the cursor is
		// closed.
		cursor.close();
		
		return query;
	}
	
	/**
	 * Executes a query and returns the data calculated
	 * in an array, each item containing a hash map with
	 * the columns as keys and the values as values.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition 
	 * @param order Order by [column_name, ...]
	 * @return The calculated array
	 */
	public ArrayList<HashMap<String,String>> select(SqlTable table, String condition, String order){
		return select(table, condition, order, 0);
	}
	
	/**
	 * Executes a query and returns the data calculated
	 * in an array, each item containing a hash map with
	 * the columns as keys and the values as values.
	 * 
	 * @param table Table to operate on
	 * @param condition Query condition
	 * @return The calculated array
	 */
	public ArrayList<HashMap<String,String>> select(SqlTable table, String condition){
		return select(table, condition, "");
	}
	
	/**
	 * Executes a query and returns the data calculated
	 * in an array, each item containing a hash map with
	 * the columns as keys and the values as values.
	 * 
	 * @param table Table to operate on
	 * @return The calculated array
	 */
	public ArrayList<HashMap<String,String>> select(SqlTable table){
		return select(table, "");
	}
	
	// Get&Set
	public SQLiteDatabase getDb() {
		return db;
	}
	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}
	public SqlHelper getDbHelper() {
		return dbHelper;
	}
	public void setDbHelper(SqlHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
}
