package ObriLia;

import java.util.Hashtable;
import java.util.List;

/**
 * Maps a column reference to one of a fixed column list. Tables are indexed by lower-cased key,
 * and columns without a table go under a sentinel key.
 */
class TableColumnResolver extends BaseColumnResolver
{
	private final static String NO_TABLE_REF = "__no_table_ref_#cdata";
	
	private Hashtable<String, TableInfo> tablesByName;
	private ColumnInfo[] columns;
	private boolean strict;

	public TableColumnResolver(ColumnInfo[] columns)
	{
		this.columns = columns;
		this.strict = false;
	}

	public void setStrict(boolean value)
	{
		this.strict = value;
	}
	
	@Override
	public ColumnInfo resolve(TableRef metadata, ColumnSource source)
		throws Exception
	{
		// The index is built once on the first resolve, so columns must not change after that.
		if (tablesByName == null) {
			tablesByName = indexTables(columns);
		}
		
		String tableName = null;
		TableRef sourceTable = source.getTable();
		// The source's own table is used first, then the outer table ref. The name is preferred
		// over the alias, and the sentinel key is used when both are empty.
		if (sourceTable == null || OsUtils.isEmpty(sourceTable.getName())) {
			sourceTable = metadata;
		}
		if (sourceTable != null) {
			tableName = sourceTable.getName();
			if (OsUtils.isEmpty(tableName)) {
				tableName = sourceTable.getAlias();
			}
		}
		if (OsUtils.isEmpty(tableName)) {
			tableName = TableColumnResolver.NO_TABLE_REF;
		}
		tableName = tableName.toLowerCase();
		
		TableInfo table = null;
		if (tablesByName.containsKey(tableName)) {
			table = (TableInfo)tablesByName.get(tableName);
		}
		if (table != null) {
			boolean byAlias;
			// Strict mode always matches by alias. Otherwise plain column references match by
			// expression and everything else matches by alias, with a fallback to the expression
			// when the alias is empty.
			if (strict) {
				byAlias = true;
			} else {
				byAlias = (! (source instanceof ColumnRef));
			}
			
			String alias = source.getName();
			int columnIndex;
			if (byAlias && ! OsUtils.isEmpty(alias)) {
				columnIndex = table.indexOf(null, alias);
			} else {
				columnIndex = table.indexOf(source.getExpr(), null);
			}
			
			if (columnIndex > -1) {
				ColumnInfo column = (ColumnInfo)table.get(columnIndex);
				return column;
			}
		}
		
		return null;
	}

	public static ColumnInfo[] buildColumns(ConnectionConfig schema, String subquery, List<Item> catalog)
		throws Exception
	{
		String tableName = null;
		int i = 0;
		// The first non-null TableName in the catalog is used. If it is empty, the subquery text
		// stands in for it.
		while (i < catalog.size() && tableName == null) {
			tableName = catalog.get(i).getValue("TableName");
			++i;
		}
		if (OsUtils.isEmpty(tableName)) {
			tableName = subquery;
		}
		
		ColumnInfoBuilder builder = new ColumnInfoBuilder(schema, null);
		ColumnInfo[] columnsByName = builder.build(tableName, catalog, false);
		
		ColumnInfo[] columns = new ColumnInfo[columnsByName.length];
		for (int i2 = 0; i2 < columnsByName.length; i2++) {
			ColumnInfo column = columnsByName[i2];
			// This assumes the builder returns one column per catalog row, in the same order.
			Item item = (Item)catalog.get(i2);
			String baseName = item.getValue("BaseColumnName");
			if (baseName == null) {
				baseName = column.getColumnName();
			}
			columns[i2] = ColumnInfoImpl.create(i2, column.getTableName(), column.getTableName(), baseName, column.getColumnName(), column);
		}
		return columns;
	}
	
	public static QueryNode buildQuery(ColumnInfo[] columns, TableRef metadata, boolean select, MetadataResolver resolver)
		throws Exception
	{
		if (columns == null || columns.length <= 0) {
			throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
		}
		ExprList selection = new ExprList();
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			// When select is true, only selectable columns are included; otherwise all columns
			// are.
			if (! select || (select && column.isSelectable())) {
				TableRef table = null;
				ColumnSource source = null;
				String name = column.getAlias();
				if (resolver != null) {
					if (! OsUtils.isEmpty(column.getTableName())) {
						table = resolver.findTable(column.getTableName());
						if (table != null) {
							table = new TableRef(table.getName());
						}
					}
					if (! OsUtils.isEmpty(name)) {
						source = resolver.findColumn(column.getTableName(), name);
					}
				}
				ExprNode item;
				if (source != null) {
					item = new ColumnRef(table, source.getExpr(), name);
				} else {
					item = new ColumnRef(table, column.getColumnName());
				}
				selection.add(item);
			}
		}
		String name = metadata.getName();
		TableQuery tableQuery = new TableQuery(selection, null, null, null, null, false, new TableRef(name), null, false, null, null, false, null);
		return tableQuery;
	}
	
	public static QueryInfo buildQuery(TableInfo columns, String name, boolean select)
		throws Exception
	{
		return buildQuery(columns, name, select, null);
	}
	
	public static QueryInfo buildQuery(TableInfo columns, String name, boolean select, MetadataResolver resolver)
		throws Exception
	{
		if (columns.isEmpty()) {
			throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
		}
		
		ExprList selection = new ExprList();
		for (int i = 0; i < columns.size(); i++) {
			if (! select || (select && columns.isSelected(i))) {
				TableRef table = null;
				ColumnSource source = null;
				String columnName = columns.getName(i);
				if (resolver != null) {
					if (! OsUtils.isEmpty(columns.getTableName(i))) {
						table = resolver.findTable(columns.getTableName(i));
						if (table != null) {
							table = new TableRef(table.getName());
						}
					}
					if (! OsUtils.isEmpty(columnName)) {
						source = resolver.findColumn(columns.getTableName(i), columnName);
					}
				}
				ExprNode item;
				if (source != null) {
					item = new ColumnRef(table, source.getExpr(), columnName);
				} else {
					item = new ColumnRef(table, columns.getColumnInfo(i));
				}
				selection.add(item);
			}
		}
		QueryNode table = new TableQuery(selection, null, null, null, null, false, new TableRef(name), null, false, null, null, false, null);
		return new QueryInfo(table);
	}

	private static Hashtable<String, TableInfo> indexTables(ColumnInfo[] columns)
	{
		Hashtable<String, TableInfo> tables = new Hashtable<String, TableInfo>();
		if (columns == null)
			return tables;
		
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			String tableKey = column.getTableKey();
			tableKey = OsUtils.isEmpty(tableKey) ? TableColumnResolver.NO_TABLE_REF : tableKey.toLowerCase();
			TableInfo tableColumns;
			if (tables.containsKey(tableKey)) {
				tableColumns = (TableInfo)tables.get(tableKey);
			} else {
				tableColumns = new TableInfo();
				tables.put(tableKey, tableColumns);
				// A new table is also registered under its internal name, so both keys point to
				// the same TableInfo.
				String internalName = column.getAttribute("InternalTableName");
				if (! OsUtils.isEmpty(internalName)) {
					tables.put(internalName.toLowerCase(), tableColumns);
				}
			}
			tableColumns.add(column);
		}
		
		return tables;
	}
}
