/*
 * Maps a column reference to one of a fixed set of ColumnInfo entries grouped by table, and builds
 * single-table SELECT queries from column lists. On first use, resolve indexes the columns into a
 * map keyed by lower-cased table name, also registering internal table names. It then looks the
 * column up by alias or by name within the matched table. The static builders turn catalog items
 * into ColumnInfo arrays and column lists into SelectNode queries, optionally mapping tables and
 * columns through a MetadataResolver.
 */
package ObriLia;

import java.util.Hashtable;
import java.util.List;

class TableColumnResolver extends BaseColumnResolver
{
	/**
	 * Map key for columns that have no table name, so references without a table can still find
	 * them.
	 */
	private final static String NO_TABLE_REF = "__no_table_ref_#cdata";
	
	private Hashtable<String, ColumnList> tablesByName;
	private ColumnInfo[] columns;
	/**
	 * When true, resolve matches by alias for every source; when false, only for sources that are
	 * not ColumnRef.
	 */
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
	public ColumnInfo resolve(QueryMetadata metadata, NamedItem source)
		throws Exception
	{
		if (tablesByName == null) {
			tablesByName = indexTables(columns);
		}
		
		// The table name comes from the source's own metadata when it has a name, otherwise from
		// the metadata argument. An empty name falls back to the alias and then to NO_TABLE_REF.
		// The name is lower-cased to match the keys from indexTables.
		String tableName = null;
		QueryMetadata sourceTable = source.getMetadata();
		if (sourceTable == null || PlatformUtils.isEmpty(sourceTable.getName())) {
			sourceTable = metadata;
		}
		if (sourceTable != null) {
			tableName = sourceTable.getName();
			if (PlatformUtils.isEmpty(tableName)) {
				tableName = sourceTable.getAlias();
			}
		}
		if (PlatformUtils.isEmpty(tableName)) {
			tableName = TableColumnResolver.NO_TABLE_REF;
		}
		tableName = tableName.toLowerCase();
		
		ColumnList table = null;
		if (tablesByName.containsKey(tableName)) {
			table = (ColumnList)tablesByName.get(tableName);
		}
		if (table != null) {
			boolean byAlias;
			if (strict) {
				byAlias = true;
			} else {
				byAlias = (! (source instanceof ColumnRef));
			}
			
			String alias = source.getAliasName();
			int columnIndex;
			// An empty alias falls back to matching by name. For example, with strict off, a
			// ColumnRef "id" is looked up by the name "id" even when it has an alias.
			if (byAlias && ! PlatformUtils.isEmpty(alias)) {
				columnIndex = table.indexOf(null, alias);
			} else {
				columnIndex = table.indexOf(source.getName(), null);
			}
			
			if (columnIndex > -1) {
				ColumnInfo column = (ColumnInfo)table.get(columnIndex);
				return column;
			}
		}
		
		// Null when the table is unknown or holds no matching column.
		return null;
	}

	public static ColumnInfo[] buildColumns(DriverConnection schema, String subquery, List<Item> catalog)
		throws Exception
	{
		String tableName = null;
		int i = 0;
		// The loop stops at the first non-null TableName, even an empty one. With values null, ""
		// and "orders", it stops at "", and the subquery text is used instead.
		while (i < catalog.size() && tableName == null) {
			tableName = catalog.get(i).getValue("TableName");
			++i;
		}
		if (PlatformUtils.isEmpty(tableName)) {
			tableName = subquery;
		}
		
		ColumnInfoBuilder builder = new ColumnInfoBuilder(schema, null);
		ColumnInfo[] columnsByName = builder.build(tableName, catalog, false);
		
		// Catalog items are paired with the built columns by index, so the builder must not return
		// more columns than the catalog has items. BaseColumnName overrides the base name when
		// present.
		ColumnInfo[] columns = new ColumnInfo[columnsByName.length];
		for (int i2 = 0; i2 < columnsByName.length; i2++) {
			ColumnInfo column = columnsByName[i2];
			Item item = (Item)catalog.get(i2);
			String baseName = item.getValue("BaseColumnName");
			if (baseName == null) {
				baseName = column.getName();
			}
			columns[i2] = ColumnInfo.create(i2, column.getTableName(), column.getTableName(), baseName, column.getName(), column);
		}
		return columns;
	}
	
	public static QueryNode buildQuery(ColumnInfo[] columns, QueryMetadata metadata, boolean select, MetadataResolver resolver)
		throws Exception
	{
		if (columns == null || columns.length <= 0) {
			throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
		}
		ExprList selection = new ExprList();
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			// With select true, only selectable columns are included; with false, all of them are.
			if (! select || (select && column.isSelectable())) {
				QueryMetadata table = null;
				NamedItem source = null;
				String name = column.getAlias();
				// Without a resolver, the column reference has no table and uses the column's own
				// name.
				if (resolver != null) {
					if (! PlatformUtils.isEmpty(column.getTableName())) {
						table = resolver.findTable(column.getTableName());
						if (table != null) {
							// Only the resolved table's name is kept, in a new QueryMetadata.
							table = new QueryMetadata(table.getName());
						}
					}
					if (! PlatformUtils.isEmpty(name)) {
						source = resolver.findColumn(column.getTableName(), name);
					}
				}
				Expression item;
				// A resolved column is referenced by its source name together with the alias;
				// otherwise it is referenced by name alone.
				if (source != null) {
					item = new ColumnRef(table, source.getName(), name);
				} else {
					item = new ColumnRef(table, column.getName());
				}
				selection.add(item);
			}
		}
		String name = metadata.getName();
		SelectNode tableQuery = new SelectNode();
		tableQuery.setColumns(selection);
		// The query reads from a single table, named by metadata.
		tableQuery.addTable(new QueryMetadata(name));
		return tableQuery;
	}
	
	public static QueryTree buildQuery(ColumnList columns, String name, boolean select)
		throws Exception
	{
		return buildQuery(columns, name, select, null);
	}
	
	public static QueryTree buildQuery(ColumnList columns, String name, boolean select, MetadataResolver resolver)
		throws Exception
	{
		// Same construction as the array form, except that the list's column name serves both for
		// resolving and as the fallback, and the result is wrapped in a QueryTree.
		if (columns.isEmpty()) {
			throw ErrorFactory.create("MetadataSchemaMgr", "Unable to get schema.", new Object[0]);
		}
		
		ExprList selection = new ExprList();
		for (int i = 0; i < columns.size(); i++) {
			if (! select || (select && columns.isSelected(i))) {
				QueryMetadata table = null;
				NamedItem source = null;
				String columnName = columns.getName(i);
				if (resolver != null) {
					if (! PlatformUtils.isEmpty(columns.getTableName(i))) {
						table = resolver.findTable(columns.getTableName(i));
						if (table != null) {
							table = new QueryMetadata(table.getName());
						}
					}
					if (! PlatformUtils.isEmpty(columnName)) {
						source = resolver.findColumn(columns.getTableName(i), columnName);
					}
				}
				Expression item;
				if (source != null) {
					item = new ColumnRef(table, source.getName(), columnName);
				} else {
					item = new ColumnRef(table, columnName);
				}
				selection.add(item);
			}
		}
		SelectNode table = new SelectNode();
		table.setColumns(selection);
		table.addTable(new QueryMetadata(name));
		return new QueryTree(table);
	}

	private static Hashtable<String, ColumnList> indexTables(ColumnInfo[] columns)
	{
		Hashtable<String, ColumnList> tables = new Hashtable<String, ColumnList>();
		if (columns == null)
			return tables;
		
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			String tableKey = column.getTableName();
			tableKey = PlatformUtils.isEmpty(tableKey) ? TableColumnResolver.NO_TABLE_REF : tableKey.toLowerCase();
			ColumnList tableColumns;
			if (tables.containsKey(tableKey)) {
				tableColumns = (ColumnList)tables.get(tableKey);
			} else {
				tableColumns = new ColumnList();
				tables.put(tableKey, tableColumns);
				// The internal table name is registered only when a table's list is first created,
				// so it comes from that table's first column and maps to the same list.
				String internalName = column.getProperty("InternalTableName");
				if (! PlatformUtils.isEmpty(internalName)) {
					tables.put(internalName.toLowerCase(), tableColumns);
				}
			}
			tableColumns.add(column);
		}
		
		return tables;
	}
}
