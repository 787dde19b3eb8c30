package lib;

import java.util.ArrayList;

/**
 * Ordered list of columns for one table, used to build its CREATE and DROP statements.
 */
public class SqlTable {
	private String name;
	private ArrayList<SqlColumn> table;
	
	public SqlTable(String name, boolean autoAddId){
		table = new ArrayList<SqlColumn>(); 
		
		setName(name);
		// When autoAddId is true, "_id" is always the first column and gets the integer primary
		// key defaults from SqlColumn.
		if(autoAddId)
			add("_id");
	}
	
	public SqlTable(String name){
		this(name, true);
	}
	
	/**
	 * Adds a SqlColumn in the table.
	 * 
	 * @param col SqlColumn to add to the table
	 * @return The SqlColumn added
	 */
	public SqlColumn add(SqlColumn col){
		// contains compares names only, so a second column with an existing name is ignored. In
		// that case the argument is returned, not the stored column.
		if(!table.contains(col))
			table.add(col);
		return col;
	}
	
	/**
	 * Adds a SqlColumn in the table.
	 * 
	 * @param name Name of the column to add
	 * @param sqlType Type of the column to add
	 * @param options Options of the column to add
	 * @return The SqlColumn added
	 */
	public SqlColumn add(String name, String sqlType, String options){
		SqlColumn col = new SqlColumn(name, sqlType, options);
		return add(col);
	}
	
	/**
	 * Adds a SqlColumn in the table.
	 * 
	 * @param name Name of the column to add
	 * @param sqlType Type of the column to add
	 * @return The SqlColumn added
	 */
	public SqlColumn add(String name, String sqlType){
		return add(name, sqlType, "");
	}
	
	/**
	 * Adds a SqlColumn in the table.
	 * 
	 * @param name Name of the column to add
	 * @return The SqlColumn added
	 */
	public SqlColumn add(String name){
		return add(name, "", "");
	}
	
	/**
	 * Removes a SqlColumn from the table.
	 * 
	 * @param col The SqlColumn to remove from the table
	 * @return True if removed the SqlColumn correctly
	 */
	public boolean remove(SqlColumn col){
		return table.remove(col);
	}
	
	/**
	 * Removes a SqlColumn from the table.
	 * 
	 * @param name The name of the SqlColumn to remove from the table
	 * @param sqlType The sqlType of the SqlColumn to remove from the table
	 * @return True if removed the SqlColumn correctly
	 */
	public boolean remove(String name, String sqlType){
		// Matching uses only the name, so sqlType does not affect which column is removed. It must
		// still be non-null unless the name is "_id".
		SqlColumn col = new SqlColumn(name, sqlType);
		return remove(col);
	}
	
	/**
	 * Removes a SqlColumn from the table.
	 * 
	 * @param index The position of the element to remove
	 * @return The element removed
	 */
	public SqlColumn remove(int index){
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException.
		return table.remove(index);
	}
	
	/**
	 * Returns the SQL scheme of this table as a string.
	 * 
	 * @return The SQL scheme as a string.
	 */
	public String getCreateSql(){
		//CREATE TABLE IF NOT EXISTS name
		String query = "CREATE TABLE IF NOT EXISTS " + getName() + " (";
		
		//Builds the table scheme
		for(SqlColumn row : table)
			query += row.getName() + " " + row.getSqlType() + " " + row.getOptions() + ",";
		// The loop leaves a comma after the last column, which must be gone before ")" is added.
		// Example: "_id" plus ("title", "TEXT") gives "CREATE TABLE IF NOT EXISTS notes (_id
		// INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,title TEXT )". A table with no columns
		// gives "()", which SQLite rejects.
		query = Utilities.trim(query, ",");
		
		//Closes sql query
		query += ")";
		
		//Returns sql query
		return query;
	}
	
	/**
	 * Returns the SQL drop table query.
	 * 
	 * @return The SQL drop table query as a string.
	 */
	public String getDropSql(){
		return "DROP TABLE IF EXISTS " + getName();
	}
	
	//Get & Set
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so changes to it change the generated SQL.
	 */
	public ArrayList<SqlColumn> getTable() {
		return table;
	}

	public void setTable(ArrayList<SqlColumn> table) {
		this.table = table;
	}
	
	public int size(){
		return table.size();
	}
	
	/**
	 * Column names in the order they were added, as a projection array.
	 */
	public String[] toArray(){
		String[] arr = new String[size()];
		for(int i=0; i<size(); i++)
			arr[i] = table.get(i).getName();
		return arr;
	}
}
