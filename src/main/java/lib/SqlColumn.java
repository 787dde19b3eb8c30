package lib;

/**
 * Describes one column as name, SQL type and options. Equality and hashCode use only the name, so
 * columns are matched by name alone. A column named "_id" gets INTEGER and an autoincrementing
 * primary key whenever the type or options are left empty.
 */
public class SqlColumn {
	private String name, sqlType, options = ""; 
	
	/**
	 * Constructor.
	 * The identifier is always added by default to every table.
	 * 
	 * @param name
	 * @param sqlType "" for default
	 * @param options "" for default
	 */
	public SqlColumn(String name, String sqlType, String options){
		//Always create a id var on tables, but give the option not to.
		if(name.equals("_id")){
			//If not stated and empty
			if(Utilities.isEmpty(sqlType))
				sqlType = "INTEGER";
			
			if(Utilities.isEmpty(options))
				options = "PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE";
		} else if(sqlType.equals("TIME")){
			// TIME is stored as an INTEGER that defaults to 0. For any name other than "_id",
			// sqlType must not be null, because it is compared here.
			sqlType = "INTEGER";
			
			if(Utilities.isEmpty(options))
				options = "NOT NULL DEFAULT '0'";
		} 
		
		// The setters accept null. The getters turn a null value back into "", so the generated
		// SQL never contains "null".
		setName(name);
		setSqlType(sqlType);
		setOptions(options);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param sqlType "" for default
	 */
	public SqlColumn(String name, String sqlType){
		this(name, sqlType, "");
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 */
	public SqlColumn(String name){
		this(name, "", "");
	}
	
	// Get&Set
	public String getName() {
		return name != null ? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSqlType() {
		return sqlType != null ? sqlType : "";
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getOptions() {
		return options != null ? options : "";
	}

	public void setOptions(String options) {
		this.options = options;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SqlColumn other = (SqlColumn) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
