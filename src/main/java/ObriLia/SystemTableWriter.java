/*
 * Answers metadata queries in one of two ways, chosen by context.isNative(). The native path runs
 * the rewritten query through a SelectExecutor. The relational path first fills seven asys_*
 * tables on the connection with a snapshot of the catalog, then runs the rewritten query against
 * them. prepare must run before openResultSet, because it picks the processor and stores the
 * rewritten SQL in metaQuery. The snapshot is built only when asys_tables or asys_tablecolumns is
 * missing: tables, views, procedures and foreign keys are read from the context and written row by
 * row, each through an INSERT generated from a static column-definition array.
 */
package ObriLia;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SystemTableWriter extends SqlStatement {

	/**
	 * Used only to quote table names. It is static and filled lazily by quoteTableName, so all
	 * instances share the first dialect obtained.
	 */
	private static SqlDialect sqlGenerator;

	/**
	 * Each name serves both the CREATE TABLE in createTables and the INSERT built for its writer,
	 * so renaming one changes both together.
	 */
	private static String tablesTableName = "asys_tables";
    private static String tableColumnsTableName = "asys_tablecolumns";
	private static String constraintsTableName = "asys_constraints";
	private static String constraintColumnsTableName = "asys_constraintcolumns";
    private static String proceduresTableName = "asys_procedures";
    private static String procedureParametersTableName = "asys_procedureparameters";
	private static String foreignKeysTableName = "asys_foreignkeys";

    /**
     * Lists every table createTables makes; executeMetaQuery walks this array to drop them all
     * when anything fails.
     */
    protected static String[] systemTableNames = {
    	tablesTableName,
        tableColumnsTableName,
		proceduresTableName,
		procedureParametersTableName,
		constraintsTableName,
		constraintColumnsTableName,
		foreignKeysTableName	
    };

    private static ColumnDefinition[] constraintColumnsSchema = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("ConstraintId", "VARCHAR", true, 200),
		createColumn("ColumnId", "VARCHAR", true, 200)
	};

	private static ColumnDefinition[] constraintsSchema = {
		createColumn("Id", "VARCHAR", true, 200),
		createColumn("TableName", "VARCHAR", true, 200),
		createColumn("ConstraintName", "VARCHAR", false, 200),
		createColumn("ConstraintType", "VARCHAR", false, 40)
	};

	private static ColumnDefinition[] procedureParametersSchema = {
        createColumn("Id", "VARCHAR", true, 200),
        createColumn("ParentId", "VARCHAR", false, 200),
        createColumn("CatalogName", "VARCHAR", false, 200),
        createColumn("SchemaName", "VARCHAR", false, 200),
        createColumn("ProcedureName", "VARCHAR", false, 200),
        createColumn("ParameterName", "VARCHAR", false, 200),
        createColumn("Ordinal", "INTEGER", false, 200),
        createColumn("Direction", "VARCHAR", false, 10),
        createColumn("DataType", "VARCHAR", false, 200),
		createColumn("Scale", "INTEGER", false, 200)
	};

	private static ColumnDefinition[] proceduresSchema = {
        createColumn("Id", "VARCHAR", true, 200),
        createColumn("CatalogName", "VARCHAR", false, 200),
        createColumn("SchemaName", "VARCHAR", false, 200),
        createColumn("ProcedureName", "VARCHAR", false, 200),
        createColumn("ProcedureType", "VARCHAR", false, 200)
	};

	/**
	 * The INTEGER columns here pass length 0, which createColumn turns into no length at all,
	 * whereas the other arrays give their INTEGER columns a length of 200.
	 */
	private static ColumnDefinition[] tableColumnsSchema = {
        createColumn("Id", "VARCHAR", true, 200),
		createColumn("ParentId", "VARCHAR", false, 200),
		createColumn("CatalogName", "VARCHAR", false, 200),
		createColumn("SchemaName", "VARCHAR", false, 200),
		createColumn("ColumnName", "VARCHAR", false, 200),
		createColumn("Ordinal", "INTEGER", false, 0),
		createColumn("IsNullable", "INTEGER", false, 0),
		createColumn("DataType", "VARCHAR", false, 200),
		createColumn("IsDbGenerated", "INTEGER", false, 0),
		createColumn("IsOwnedByDB", "INTEGER", false, 0),
		createColumn("Scale", "INTEGER", false, 0)
	};
    private static ColumnDefinition[] tablesSchema = {
        createColumn("Id", "VARCHAR", true, 200),
        createColumn("TableName", "VARCHAR", false, 200),
        createColumn("TableType", "VARCHAR", false, 200),
        createColumn("CatalogName", "VARCHAR", false, 200),
        createColumn("SchemaName", "VARCHAR", false, 200)
    };

	private static ColumnDefinition[] foreignKeysSchema = {
		createColumn("Id", "VARCHAR", true, 200),
		createColumn("ToColumnId", "VARCHAR", true, 200),
		createColumn("FromColumnId", "VARCHAR", false, 200),
		createColumn("ConstraintId", "VARCHAR", false, 200),
		createColumn("Ordinal", "INTEGER", false, 200)
	};

	/**
	 * The processor is created on the first prepare and reused by later ones. metaQuery holds the
	 * rewritten SQL from the latest prepare and is read by both execution paths.
	 */
	private MetaQueryProcessor metaQueryProcessor = null;
	private String metaQuery = null;

    @Override
    protected void prepare() throws Exception {
        super.prepare();

        String inputQuery = caller.getRequest().getQuery().getSql();
        QueryTree sqlQuery = QueryTree.parse(inputQuery);
        // Rejects text that does not parse into a statement node before any rewriting. The
        // processor later works from the raw string, not from this tree.
        if(sqlQuery.getSqlNode() == null) {
            throw ErrorFactory.create("MetaQueryStatement", "The '{0}' is invalid meta query.", new Object[] { caller.getRequest().getQuery().getSql() });
         }

		// openResultSet uses the same context.isNative() test to choose its execution path, so the
		// processor chosen here matches the path that runs its output.
		if (metaQueryProcessor == null) {
		    if(context.isNative()) {
				metaQueryProcessor = new NativeMetaQueryProcessor(context);
			} else {
				metaQueryProcessor = new RelationalMetaQueryProcessor(context);
			}
		}

		metaQuery = metaQueryProcessor.process(inputQuery);
    }

	@Override
	protected QueryResult openResultSet() throws Exception {
		if(context.isNative()) {
			return executeMetaQueryRows();
		} else {
			return executeMetaQuery();
		}
	}

	/**
	 * Opens a connection from the context's manager and makes sure the system tables are filled.
	 * It then prepares and runs the rewritten query on that same connection; on success the
	 * connection is not disconnected here.
	 */
	private QueryResult executeMetaQuery() throws Exception {
		SwitchListener conn = context.getManager().connect();
		try {
			createSystemTables(conn);
			if(conn != null) {
				QueryResult rest;
				// The prepared cursor is kept in the inherited statement field and run with the
				// inherited params.
				statement = conn.prepare(new StatementRequest(QueryTree.parse(metaQuery), 1, null));
				rest = conn.run(statement, params, 0);
				return rest;
			}
		} catch(Exception e) {
			// drop every system table, ignoring failures, before rethrowing
			for(int i = 0; i < systemTableNames.length; i++){
                Cursor stmt = null;
				QueryResult dropRes = null;
                try{
                    String quotedName = quoteTableName(new QueryMetadata(systemTableNames[i]));
                    QueryTree sql = new QueryTree("DROP TABLE " + quotedName, null, null);
                    stmt = conn.prepare(new StatementRequest(sql, 1));
                    dropRes = conn.run(stmt, null, 0);
                } catch(Exception err) {
				} finally{
				    // Closing in finally releases each drop's result and cursor whether or not the
				    // drop succeeded, before moving on to the next table.
				    if(dropRes != null){
				        dropRes.close();
				    }
				    if(stmt != null){
                        stmt.close();
                    }
				}
			}
			// If the drops succeed, tablesExist finds the tables missing on the next call, so the
			// snapshot is rebuilt rather than reused half-written. Only then is the connection
			// disconnected and the original exception rethrown wrapped.
			conn.disconnect();
			throw new WrappedException(e);
		}
		// Reached only when conn is null after createSystemTables returns normally; the result has
		// no columns and no rows.
		return new DriverStatement.Rows(new ColumnInfo[0], new java.util.ArrayList<String[]>());
	}

    /**
     * Native path: runs the rewritten query with a SelectExecutor bound to this context and the
     * inherited params, without touching any system table.
     */
    private QueryResult executeMetaQueryRows() throws Exception {
        QueryTree sql = QueryTree.parse(metaQuery);
		SelectExecutor se = new SelectExecutor();
		se.setContext(context);
		se.query = sql;
		se.mode = 1;
        return se.execute(params);
    }

	/**
	 * Does nothing when the two core tables already exist, so later queries reuse the snapshot
	 * written earlier. Otherwise all seven tables are dropped if present, recreated empty, and
	 * filled in the order tables, views, procedures, foreign keys.
	 */
	private void createSystemTables(SwitchListener conn) throws Exception {
		if (!tablesExist(conn)) {
            createTables(conn);

			MetadataOptions tableOptions = new MetadataOptions();
			// System tables are left out of the listing. Catalog-schema expansion and sorting
			// follow the connection properties, each defaulting to true.
			tableOptions.includeSystem = false;
			tableOptions.expandCatalogSchemas = context.getBooleanProperty(ConnectionProperty.ExpandCatalogSchemas, true);
			tableOptions.sortTables = context.getBooleanProperty(ConnectionProperty.SortTables, true);
            TableInfo[] tables = context.getTables(null, null, null, tableOptions);
            String pseudoColumns = context.getProperty("PseudoColumns");

            for(int i = 0; i < tables.length; i++)
            {
                String tableName = tables[i].getName();
                String catalogName = tables[i].getCatalog();
                String schemaName = tables[i].getSchema();
                String tableType = tables[i].getType();

				// Each table's columns are read with pseudo columns and defaults included and
				// hidden columns left out, then written together with the table's key constraints.
				ColumnOptions options = new ColumnOptions();
				options.includePseudoColumns = true;
				options.includeHidden = false;
				options.includeDefaults = true;
				options.showApiCallColumn =  context.getProperty("ShowAPICallColumn", false);
                TableSchema metadata = new TableSchema(context.getColumns(catalogName, schemaName, tableName, options));
                writeTableMetadata(conn, catalogName, schemaName, tableName, tableType, metadata);
            }

			// Views go through the same options and writer as tables, so they land in the same
			// asys_tables and asys_tablecolumns rows, told apart only by their type string.
			MetadataOptions viewOptions = new MetadataOptions();
			viewOptions.includeSystem = false;
			viewOptions.expandCatalogSchemas = context.getBooleanProperty(ConnectionProperty.ExpandCatalogSchemas, true);
			viewOptions.sortTables = context.getBooleanProperty(ConnectionProperty.SortTables, true);
			TableInfo[] views = context.getViews(null, null, null, viewOptions);

			for(int i = 0; i < views.length; i++)
			{
				String viewName = views[i].getName();
				String cataName = views[i].getCatalog();
				String schName = views[i].getSchema();
				String viewType = views[i].getType();

				ColumnOptions viewColOptions = new ColumnOptions();
				viewColOptions.includePseudoColumns = true;
				viewColOptions.includeHidden = false;
				viewColOptions.includeDefaults = true;
				viewColOptions.showApiCallColumn =  context.getProperty("ShowAPICallColumn", false);
				TableSchema metadata = new TableSchema(context.getColumns(cataName, schName, viewName, viewColOptions));
				writeTableMetadata(conn, cataName, schName, viewName, viewType, metadata);
			}

			// Each procedure gets one asys_procedures row plus one parameter row per distinct
			// parameter name.
			ProcedureList procedures = context.getProcedures(null, null, null);
			for(int i = 0; i < procedures.size(); i++) {
				String procedureName = procedures.getName(i);
				String catalogName = procedures.getCatalogName(i);
				String schemaName = procedures.getSchemaName(i);
				ProcedureParameterList procList = context.getProcedureParameters(catalogName, schemaName, procedureName);
	
				writeProcedure(conn, catalogName, schemaName,procedureName, procList);
			}

			// Foreign keys come last and are read from sys_keycolumns with a query, rather than
			// from the context's table methods.
			populateForeignKeys(conn);
		}
	}


	/**
	 * Only these two tables are checked. If either is missing, the whole set of seven is rebuilt,
	 * even when the other five still exist.
	 */
	private boolean tablesExist(SwitchListener conn) throws Exception{
		return TableUtils.exists(conn, new QueryMetadata(tablesTableName)) && TableUtils.exists(conn,  new QueryMetadata(tableColumnsTableName)); 
	}

	private void createTables(SwitchListener conn) throws Exception {
		createTable(conn, toIdentifier(tablesTableName), tablesSchema);
        createTable(conn, toIdentifier(tableColumnsTableName), tableColumnsSchema);
        createTable(conn, toIdentifier(proceduresTableName), proceduresSchema);
        createTable(conn, toIdentifier(procedureParametersTableName), procedureParametersSchema);
		createTable(conn, toIdentifier(constraintsTableName), constraintsSchema);
		createTable(conn, toIdentifier(constraintColumnsTableName), constraintColumnsSchema);
		createTable(conn, toIdentifier(foreignKeysTableName), foreignKeysSchema);
	}

	/**
	 * Drops any existing table of this name first. CREATE TABLE is then generated by the dialect's
	 * SQL writer from the column definitions, so the DDL text follows the dialect in use.
	 */
	private void createTable(SwitchListener conn, QueryMetadata tableName, ColumnDefinition[] schema) throws Exception {
		if (TableUtils.exists(conn, tableName)) {
			String dropQuery = "DROP TABLE " + quoteTableName(tableName);
			executeUpdate(conn, dropQuery, null);
		}

		CreateTableStatement cts = new CreateTableStatement(null);
		cts.setTable(tableName);

		ExprList<ColumnDefinition> columns = new ExprList<ColumnDefinition>();
		for (int i = 0; i < schema.length; i++) {
			columns.add(schema[i]);
		}

		cts.setColumns(columns);

		BaseSqlWriter generator = new BaseSqlWriter(SqlDialect.getInstance());
		generator.build(cts);

		executeUpdate(conn, generator.getSql(), null);
	}

	/**
	 * Writes one asys_tables row, then one asys_tablecolumns row per column in metadata order,
	 * then the key constraints. All three use the same bracketed Id paths, so their rows can be
	 * joined.
	 */
	private void writeTableMetadata(SwitchListener conn, String cataName, String schName, String tableName, String typeName, TableSchema metadata) throws Exception {
		writeTable(conn, cataName, schName, tableName, typeName);

		for(int i = 0; i < metadata.getColumnCount(); i++) {
			writeColumn(conn, tableName, metadata, i);
		}

		writeKeyConstraints(conn, tableName, metadata);
	}

	/**
	 * For each column flagged by isHashColumn, writes one asys_constraints row and one
	 * asys_constraintcolumns row keyed by the same id. A key spanning two columns therefore yields
	 * two separate PRIMARY KEY constraints.
	 */
	private void writeKeyConstraints(SwitchListener conn, String tableName, TableSchema metadata) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			if (metadata.isHashColumn(i)) {
				String constraintSql = createTableName(toIdentifier(constraintsTableName), toColumnBindings(constraintsSchema));

				String id;
				ParameterList parameters = new ParameterList();

				// The builder is shared across columns, so it is cleared before each id is built.
				sb.setLength(0);
				// Example: catalog C, schema S, table T and column Id give "pk_C_S_T_Id".
				// StringBuilder appends a null part as the text null, giving "pk_null_S_T_Id".
				sb.append("pk_").append(metadata.getCatalogName(i)).append("_")
						.append(metadata.getSchemaName(i)).append("_")
						.append(metadata.getTableName(i)).append("_")
						.append(metadata.getColumnName(i));
				id = sb.toString();

				parameters.add(new Parameter("p0", Types.VARCHAR, id));
				// The table reference is the bracketed table path, for example "[C][S][T]", which
				// is the same value writeTable stores as that table's Id.
				parameters.add(new Parameter("p1", Types.VARCHAR, bracketNames(new String[] {
						metadata.getCatalogName(i),
						metadata.getSchemaName(i),
						metadata.getTableName(i)
				})));
				parameters.add(new Parameter("p2", Types.VARCHAR, id));
				parameters.add(new Parameter("p3", Types.VARCHAR, "PRIMARY KEY"));

				executeUpdate(conn, constraintSql, parameters);

				parameters.clear();

				// Id and ConstraintId both get the constraint id. ColumnId gets the column path
				// that writeColumn uses as the column's Id, for example "[C][S][T][Id]".
				constraintSql = createTableName(toIdentifier(constraintColumnsTableName), toColumnBindings(constraintColumnsSchema));
				parameters.add(new Parameter("p0", Types.VARCHAR, id));
				parameters.add(new Parameter("p1", Types.VARCHAR, id));
				parameters.add(new Parameter("p2", Types.VARCHAR, bracketNames(new String[] {
						metadata.getCatalogName(i),
						metadata.getSchemaName(i),
						metadata.getTableName(i),
						metadata.getColumnName(i)
				})));

				executeUpdate(conn, constraintSql, parameters);

			}
		}
	}

	/**
	 * Writes one asys_tablecolumns row for column i. Id is the bracketed
	 * catalog/schema/table/column path and ParentId the table path, so [C][S][T][Name] points back
	 * to the asys_tables row [C][S][T].
	 */
	private void writeColumn(SwitchListener conn, String tableName, TableSchema metadata, int i) throws Exception {
		String tableColumnSql = createTableName(toIdentifier(tableColumnsTableName), toColumnBindings(tableColumnsSchema));
		String id, parentId, cataName, schName, colName;
		id = bracketNames(new String[] { metadata.getCatalogName(i), metadata.getSchemaName(i), metadata.getTableName(i), metadata.getColumnName(i) } );
		parentId = bracketNames(new String[] { metadata.getCatalogName(i), metadata.getSchemaName(i), metadata.getTableName(i) } );
		cataName = metadata.getCatalogName(i);
		schName = metadata.getSchemaName(i);
		colName = metadata.getColumnName(i);
		int dataType = metadata.getDataType(i);

		ParameterList parameters = new ParameterList();
		parameters.add(new Parameter("p0", Types.VARCHAR, id));
		parameters.add(new Parameter("p1", Types.VARCHAR, parentId));
		parameters.add(new Parameter("p2", Types.VARCHAR, cataName));
		parameters.add(new Parameter("p3", Types.VARCHAR, schName));
		parameters.add(new Parameter("p4", Types.VARCHAR, colName));
		parameters.add(new Parameter("p5", Types.INTEGER, metadata.getOrdinal(i)));
		parameters.add(new Parameter("p6", Types.INTEGER, metadata.isNullable(i)));
		// Type codes not listed in toSqlTypeName fall back to "varchar".
		parameters.add(new Parameter("p7", Types.VARCHAR, toSqlTypeName(metadata.getDataType(i), "varchar")));
		// True for a foreign-key or unique column; it is bound as INTEGER like the other flags
		// here.
		boolean isIndexed = isIndexed(i, metadata);
		parameters.add(new Parameter("p8", Types.INTEGER, isIndexed));
		parameters.add(new Parameter("p9", Types.INTEGER, metadata.isAutoIncrement(i)));
		parameters.add(new Parameter("p10", Types.INTEGER, TypeConverter.convertType(dataType)));
		executeUpdate(conn, tableColumnSql, parameters);
	}

    /**
     * Id is the bracketed path with empty parts skipped, so a table T in schema S with no catalog
     * gets "[S][T]", while TableName stays "T".
     */
    private void writeTable(SwitchListener conn, String cataName, String schName, String tableName, String typeName) throws Exception {
		String tablesSql = createTableName(toIdentifier(tablesTableName), toColumnBindings(tablesSchema));
		String id;
		ParameterList parameters = new ParameterList();
		id = bracketNames(new String[] { cataName, schName, tableName });
		parameters.add(new Parameter("p0", Types.VARCHAR, id));			
		parameters.add(new Parameter("p1", Types.VARCHAR, tableName));
		parameters.add(new Parameter("p2", Types.VARCHAR, typeName));
		parameters.add(new Parameter("p3", Types.VARCHAR, cataName));
		parameters.add(new Parameter("p4", Types.VARCHAR, schName));
		executeUpdate(conn, tablesSql, parameters);
	}

	/**
	 * Writes the procedure's row with type PROCEDURE, then one parameter row per parameter name,
	 * with names compared case-insensitively after upper-casing.
	 */
	public void writeProcedure(SwitchListener connection, String cataName, String schName, String name, ProcedureParameterList parameters) throws Exception {
		writeProcedureRow(connection, cataName, schName, name, "PROCEDURE");
		// one entry per parameter name; a non-IN parameter replaces an IN one of the same name
		Hashtable<String, Integer> indexTable = new Hashtable<String, Integer>();
		for(int i = 0; i < parameters.size(); i++) {
			String key = parameters.getParameterName(i).toUpperCase();
			// Example: "x" as IN at index 0 and "X" as OUT at index 2 share key X, and index 2
			// wins; if index 2 were also IN, index 0 would stay. Once a non-IN index is kept,
			// later duplicates never replace it.
			if(indexTable.containsKey(key)) {
				int oldDirection = parameters.getDirection(indexTable.get(key)); 
				int curDirection = parameters.getDirection(i);

				if(oldDirection == java.sql.DatabaseMetaData.procedureColumnIn) {
					if(curDirection != java.sql.DatabaseMetaData.procedureColumnIn) {
				    	indexTable.put(key, i);
					}
				}
			} else {
				indexTable.put(key, i);
			}
		}
		// Hashtable key enumeration has no defined order, so parameter rows are written in no
		// particular order; each row's Ordinal column carries its position.
		Enumeration<String> keys = indexTable.keys();
		while(keys.hasMoreElements()) {
		    writeProcedureParameter(connection, name, parameters, indexTable.get(keys.nextElement()));
		}
	}

	/**
	 * Writes one asys_procedureparameters row for the parameter at index. The parent reference is
	 * the bracketed catalog/schema/procedure path, matching the Id that writeProcedureRow stores.
	 */
	private void writeProcedureParameter(SwitchListener connection, String procedureName, ProcedureParameterList parameters, int index) throws Exception {
		String procParameterSql = createTableName(toIdentifier(procedureParametersTableName), toColumnBindings(procedureParametersSchema));

			ParameterList params = new ParameterList();
			params.add(new Parameter("p0", Types.VARCHAR, parameters.getParameterName(index)));
			params.add(new Parameter("p1", Types.VARCHAR, bracketNames(new String[] { parameters.getCatalogName(index), parameters.getSchemaName(index), parameters.getProcedureName(index) })));
			params.add(new Parameter("p2", Types.VARCHAR, parameters.getCatalogName(index)));
			params.add(new Parameter("p3", Types.VARCHAR, parameters.getSchemaName(index)));
			params.add(new Parameter("p4", Types.VARCHAR, parameters.getProcedureName(index)));
			params.add(new Parameter("p5", Types.VARCHAR, parameters.getTypeName(index)));
			// The ordinal is bound as text under the INTEGER type code.
			params.add(new Parameter("p6", Types.INTEGER, parameters.getOrdinal(index) + ""));
			String direction = "INOUT";
			// Only procedureColumnIn is stored as IN; every other direction, such as OUT or a
			// return value, is stored as INOUT.
			if(parameters.getDirection(index) == java.sql.DatabaseMetaData.procedureColumnIn) {
			    direction = "IN";
            }
			params.add(new Parameter("p7", Types.VARCHAR, direction));

			int dataType = parameters.getDataType(index);
			params.add(new Parameter("p8", Types.VARCHAR, toSqlTypeName(parameters.getDataType(index), "varchar")));
			params.add(new Parameter("p9", Types.INTEGER, TypeConverter.convertType(dataType)));

			executeUpdate(connection, procParameterSql, params);
	}

	private void writeProcedureRow(SwitchListener connection, String cataName, String schName, String name, String typeName) throws Exception {
		String procSql = createTableName(toIdentifier(proceduresTableName), toColumnBindings(proceduresSchema));

			ParameterList params = new ParameterList();
			String id = "";
			// The Id is the bracketed catalog/schema/name path, with empty parts skipped.
			id = bracketNames(new String[] { cataName, schName, name });
			params.add(new Parameter("p0", Types.VARCHAR, id));
			params.add(new Parameter("p1", Types.VARCHAR, cataName));
			params.add(new Parameter("p2", Types.VARCHAR, schName));
			params.add(new Parameter("p3", Types.VARCHAR, name));
			params.add(new Parameter("p4", Types.VARCHAR, typeName));
			executeUpdate(connection, procSql, params);
	}

	/**
	 * Writes three rows for one foreign-key column. An asys_foreignkeys row links the from-column
	 * Id to the referenced column Id with the given ordinal, an asys_constraints row of type
	 * FOREIGN KEY names the from-table, and an asys_constraintcolumns row ties fkName to the
	 * from-column. Example: Orders.CustId referencing Customers.Id in C.S links
	 * [C][S][Orders][CustId] to [C][S][Customers][Id].
	 */
	private void writeForeignKey(SwitchListener conn, String fkName,
			String fromCat, String fromSch, String fromTab, String fromCol,
			String toCat, String toSch, String toTab, String toCol, int ordinal)
			throws Exception {

		String foreignKeySql = createTableName(toIdentifier(foreignKeysTableName), toColumnBindings(foreignKeysSchema));
			ParameterList params = new ParameterList();

			String id, colId;

			id = fkName;
			String toColId = bracketNames(new String[] { toCat, toSch, toTab, toCol });

			params.add(new Parameter("p0", Types.VARCHAR, id));
			params.add(new Parameter("p1", Types.VARCHAR, toColId));
			colId = bracketNames(new String[] { fromCat, fromSch, fromTab,
					fromCol });
			params.add(new Parameter("p2", Types.VARCHAR, colId));
			params.add(new Parameter("p3", Types.VARCHAR, fkName));
			params.add(new Parameter("p4", Types.INTEGER, ordinal));

			executeUpdate(conn, foreignKeySql, params);

			String constraintSql = createTableName(toIdentifier(constraintsTableName), toColumnBindings(constraintsSchema));

			params = new ParameterList();
			params.add(new Parameter("p0", Types.VARCHAR, fkName));
			String fromConstraintId = bracketNames(new String[] {
					fromCat,
					fromSch,
					fromTab });
			params.add(new Parameter("p1", Types.VARCHAR, fromConstraintId));
			params.add(new Parameter("p2", Types.VARCHAR, fkName));
			params.add(new Parameter("p3", Types.VARCHAR, "FOREIGN KEY"));

			executeUpdate(conn, constraintSql, params);

			params.clear();

			constraintSql = createTableName(toIdentifier(constraintColumnsTableName), toColumnBindings(constraintColumnsSchema));
			params.add(new Parameter("p0", Types.VARCHAR, fkName));
			params.add(new Parameter("p1", Types.VARCHAR, fkName));
			String keyColId = bracketNames(new String[] {
					fromCat,
					fromSch,
					fromTab,
					fromCol });
			params.add(new Parameter("p2", Types.VARCHAR, keyColId));

			executeUpdate(conn, constraintSql, params);
	}

	/**
	 * Reads the sys_keycolumns rows flagged as foreign keys, finds each needed column by
	 * case-insensitive name, and writes one foreign key per row.
	 */
	private void populateForeignKeys(SwitchListener conn) throws Exception {
		QueryResult rset = null;
		try {
			int fkName_Ord=-1, fcat_Ord=-1, fsch_Ord=-1, ftable_Ord=-1, fcolumn_Ord=-1;
			int tcat_Ord=-1, tsch_Ord=-1, ttable_Ord=-1, tcolumn_Ord=-1;
			String sql = "SELECT * FROM sys_keycolumns WHERE IsForeignKey=true";
			rset = executeQuery(sql, new ParameterList());

			ColumnInfo[] cols = rset.getColumns();
			// A column that is not present keeps position -1, so its value stays null for every
			// row; a null column list leaves all nine positions at -1.
			if (cols != null) {
				for (int i = 0; i < cols.length; i++) {
					ColumnInfo c = cols[i];
	                    if (PlatformUtils.equalsIgnoreCase("CatalogName", c.getName())) {
						fcat_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("SchemaName", c.getName())) {
						fsch_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("TableName", c.getName())) {
						ftable_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("ColumnName", c.getName())) {
						fcolumn_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("ReferencedCatalogName", c.getName())) {
						tcat_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("ReferencedSchemaName", c.getName())) {
						tsch_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("ReferencedTableName", c.getName())) {
						ttable_Ord = i;
					} else if (PlatformUtils.equalsIgnoreCase("ReferencedColumnName", c.getName())) {
						tcolumn_Ord = i;
                    } else if (PlatformUtils.equalsIgnoreCase("ForeignKeyName", c.getName())) {
						fkName_Ord = i;
					}
				}
			}

            // The ordinal runs across the whole result, not per key: the first row gets 0, the
            // second 1, and so on.
            int ordinal = 0;

            while (rset.next()) {
				String fkName = null;
				String fcat = null;
				String fsch = null;
				String ftab = null;
				String fcol = null;
				String tcat = null;
				String tsch = null;
				String ttab = null;
				String tcol = null;

				if (fkName_Ord != -1) {
					// Each value is cast to String, so a non-string value in one of these columns
					// throws ClassCastException and stops the population.
					fkName = (String)rset.getValue(fkName_Ord);
				}
				if (fcat_Ord != -1) {
					fcat = (String)rset.getValue(fcat_Ord);
				}

				if (fsch_Ord != -1) {
					fsch = (String)rset.getValue(fsch_Ord);
				}

				if (ftable_Ord != -1) {
					ftab = (String)rset.getValue(ftable_Ord);
				}

				if (fcolumn_Ord != -1) {
					fcol = (String)rset.getValue(fcolumn_Ord);
				}

				if (tcat_Ord != -1) {
					tcat = (String)rset.getValue(tcat_Ord);
				}

				if (tsch_Ord != -1) {
					tsch = (String)rset.getValue(tsch_Ord);
				}

				if (ttable_Ord != -1) {
					ttab = (String)rset.getValue(ttable_Ord);
				}

				if (tcolumn_Ord != -1) {
					tcol = (String)rset.getValue(tcolumn_Ord);
				}

				writeForeignKey(conn, fkName, fcat, fsch, ftab, fcol, tcat, tsch, ttab, tcol, ordinal++);
			}
		} finally {
			// Closed in finally, so the result set is released even when a write fails midway.
			if (rset != null) {
				rset.close();
			}
		}
	}

	/**
	 * Parses, prepares and runs one statement with the given parameters; null parameters go
	 * straight to run, as createTable passes for its DROP and CREATE. The result and then the
	 * cursor are closed in finally even when run throws, and the exception still propagates.
	 */
	private void executeUpdate(SwitchListener c, String updateSql, ParameterList parameters) throws Exception {
		Cursor updateStmt = null;
		QueryResult urs = null; 
		try {
			QueryTree updateQuery = QueryTree.parse(updateSql);
			updateStmt = c.prepare(new StatementRequest(updateQuery, 1, null));
			urs = c.run(updateStmt, parameters, 0);
		} 
		finally {
			if (urs != null) {
				urs.close();
			}
			if (updateStmt != null) {
				updateStmt.close();
			}
		}
	}

	/**
	 * The query runs through this statement's inherited connection field, not through the
	 * connection passed to the writers.
	 */
	private QueryResult executeQuery(String querySql, ParameterList params) throws Exception {
		return new SqlStatementFactory().create(connection, 1, querySql).execute((ExecutionContext) null);
	}

	private QueryMetadata toIdentifier(String tableName) {
        return new QueryMetadata(tableName);
	}
	
	/**
	 * Returns true for a foreign-key or unique column. isUnique is read first, so a failure there
	 * throws even for a foreign-key column.
	 */
	private static boolean isIndexed(int i, TableSchema metadata) throws ScriptException {
		boolean isUnique = metadata.isUnique(i);

		if(metadata.isForeignKey(i)) {
			return true;
		}

		if(isUnique) {
			return true;
		}

		return false;
	}

	/**
	 * Wraps each non-empty part in square brackets and joins them with no separator. For example,
	 * {"C", null, "T"} gives "[C][T]", and if every part is empty the result is the empty string.
	 */
	private static String bracketNames(String[] parts) {
		StringBuilder id = new StringBuilder();
		for(int i = 0; i < parts.length; i++) {
		    if (!PlatformUtils.isEmpty(parts[i])) {
				id.append("[").append(parts[i]).append("]");
		    }
		}
		return id.toString();
	}

	/**
	 * The dialect is fetched once and cached in the static field, then used to quote the name.
	 */
	private static String quoteTableName(QueryMetadata tableName) throws Exception {
		if (sqlGenerator == null) {
			sqlGenerator = SqlDialect.getInstance();
		}
		return sqlGenerator.quote(tableName.getName());
	}

	/**
	 * A length of 0 leaves the column length unset; any other value is stored as text, so 200
	 * becomes "200".
	 */
	private static ColumnDefinition createColumn(String name, String typeName, boolean isNullable, int length) {
		ColumnDefinition col = new ColumnDefinition();
		col.name = name;
		col.type = typeName;
		col.nullable = isNullable;
		if (length != 0) {
			col.length = length + "";
		}
		return col;
	}

	// binds each column to the named parameter @p0, @p1, ...
	private static ExprList<ColumnRef> toColumnBindings(ColumnDefinition[] columns) {
		ExprList<ColumnRef> bindings = new ExprList<ColumnRef>();
		for(int i = 0; i < columns.length; i++){
		    // Marker positions start at 1 while names start at 0: column 0 gets position 1 and
		    // name @p0, matching the "p0" Parameter each writer adds first.
		    ColumnRef binding = 
				new ColumnRef(
						columns[i].name, 
						new ParameterMarker(i + 1, "@p" + i));
			bindings.add(binding);
		}
		return bindings;
	}

    
    /**
     * Builds, through the dialect's SQL writer, the text of an INSERT into the given table that
     * lists the given columns with their parameter markers as values. Every writer calls it to get
     * its statement.
     */
    private static String createTableName(QueryMetadata table, ExprList<ColumnRef> schema) throws Exception {
        DmlNode q = new DmlNode(StatementType.INSERT, table);
        q.getColumns().getItems().addAll(schema.getItems());


        BaseSqlWriter generator = new BaseSqlWriter(SqlDialect.getInstance());
        generator.build(q);
        return generator.getSql();
    }

	/**
	 * Maps a java.sql.Types code to the type name stored in the DataType columns. DOUBLE becomes
	 * "real" and TIMESTAMP becomes "datetime", while any code not listed, such as CHAR, returns
	 * defaultValue.
	 */
	private static String toSqlTypeName(int type, String defaultValue) throws ScriptException{
		switch(type){
		case Types.VARCHAR:
			return "varchar";
		case Types.TINYINT:
			return "tinyint";
		case Types.BIGINT:
			return "bigint";
		case Types.DOUBLE:
			return "real";
		case Types.FLOAT:
			return "float";
		case Types.DECIMAL:
			return "decimal";
		case Types.SMALLINT:
			return "smallint";
		case Types.BINARY:
			return "binary";
		case Types.INTEGER:
			return "int";
		case 66647:
			return "uuid";
		case Types.TIME:
			return "time";
		case Types.DATE:
			return "date";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.BOOLEAN:
			return "bool";
		default:
			return defaultValue;
		}
	}
}
