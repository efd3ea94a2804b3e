/*
 * Holds one column's descriptive fields, filled through one setter per field. The constructor sets
 * every numeric field except type to -1, and type to 0. Every string field starts as an empty
 * string, never null. No getters are declared here, so readers outside the class get no access to
 * these values through it.
 */
package ObriLia;

/**
 * Holds the metadata of a single column.
 */
class ColumnMetadata extends BaseStatement {
	/**
	 * A value of -1 in size, scale, nullable, ordinal, radix or maxLength means that no setter has
	 * supplied that value yet.
	 */
	public ColumnMetadata() {
		type = 0;
		size = -1;
		scale = -1;
		nullable = -1;
		ordinal = -1;
		radix = -1;
		maxLength = -1;
	}
	
	public void setType(int t) {
		type = t;
	}
	
	public void setName(String n) {
		name = n;
	}
	
	public void setSize(int s) {
		size = s;
	}
	
	public void setScale(int s) {
		scale = s;
	}
	
	public void setNullable(int n) {
		nullable = n;
	}
	
	public void setDefaultValue(String d) {
		defaultValue = d;
	}
	
	public void setOrdinal(int o) {
		ordinal = o;
	}
	
	public void setRadix(int r) {
		radix = r;
	}
	
	public void setRemarks(String r) {
		remarks = r;
	}
	
	public void setCatalog(String c) {
		catalog = c;
	}
	
	public void setSchema(String s) {
		schema = s;
	}
	
	public void setMaxLength(int m) {
		maxLength = m;
	}
	
	public void setTableName(String t) {
		tableName = t;
	}
	
	private int type;
	private String name = "";
	private int size;
	private int scale;
	private int nullable;
	private String defaultValue = "";
	private int ordinal;
	private int radix;
	private String remarks = "";
	private String catalog = "";
	private String schema = "";
	private int maxLength;
	private String tableName = "";
}
