/*
 * Turns a parsed statement into a HarperDB JSON request and turns the response into output
 * records. execute takes one of two paths. When the INSERT, UPDATE, UPSERT or DELETE carries a
 * query node, rows are read from a cursor over that query's table and sent as a bulk operation:
 * records, or for DELETE the hash values. Otherwise a non-UPSERT statement is rendered to SQL and
 * sent as an "sql" operation, and an UPSERT sends its VALUES rows as records. The usesQueryNode
 * and idColumn fields are set in execute and read by flushHashes, writeResultInfo and
 * processResponse, which is how execute's path choice decides how the response is reported.
 */
package ObriLia;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs SELECT, INSERT, UPDATE, UPSERT and DELETE statements as HarperDB JSON requests.
 */
public class HarperDbWriteStatement extends BaseResponse implements ItemKey, ResultHandler {
	
	/**
	 * Declared but not used by any method here.
	 */
	protected Vector<Item> settingsList=new Vector<Item>();
	/**
	 * Names the id column of the bulk result rows. It is chosen during the bulk path of execute
	 * and falls back to "id" when nothing is found.
	 */
	protected String idColumn = null;
	/**
	 * True only while a bulk request built from a query node is in progress; processResponse
	 * branches on it.
	 */
	private boolean usesQueryNode;
	
	@Override
	public String getLabel() {
		return "";
	}
	
	@Override
	public void execute(ScriptCaller caller) throws ScriptException {
		// Cleared first so that a bulk run that threw earlier does not leave the flag set for this
		// call.
		usesQueryNode = false;
		prepare(caller);
		SqlNode node = statement.getSqlNode();
		
		// Get the table schemas
		Hashtable<String, TableSchema> tables;
		try {
			tables = provider.getTableSchemas(node);
		} catch (Exception e) {
			throw new ScriptException("HarperDBExecuteSql", "Get table schema failed, " + PlatformUtils.getMessage(e), e);
		}

		// Build an object to convert the syntax tree to SQL
		boolean flatten = PlatformUtils.toBoolean(settings.getValue("FlattenObjects"), false) ||
			(PlatformUtils.toInt(settings.getValue("FlattenArrays"), 0) > 0 );
		// Flattening is on when FlattenObjects is true or FlattenArrays is greater than zero.
		HarperDbSqlWriter writer = new HarperDbSqlWriter(new HarperDbDialect(), tables, resultHandler, flatten);

		
		
		// Set the REST command to use and build the request data
		Item resultSettings = null;
		String harperDbRequest = "";
		Object resultId = null;
		
		SqlNode tree = null;
		QueryNode queryNode = null;
		if (statement.getStatementType() == StatementType.SELECT) {
			tree = statement.getSelect();
			ExprList cols = ((QueryNode) tree).getColumns();
			// A SELECT with an empty or null column list maps every column of every table to a
			// response path. With no table, alias or column given, addColumnClauses takes its
			// all-tables branch, in read mode.
			if(cols ==null || cols.size()==0) {
				addColumnClauses(settings, tables, null, null, false);
			}
		} else if (statement.getStatementType() == StatementType.INSERT) {
			// An INSERT fed by a query gets its values from the cursor, so the per-value row check
			// applies only to a literal VALUES list; UPDATE and UPSERT below follow the same rule.
			if(statement.getInsertNode().getQueryNode() != null) {
				usesQueryNode = true;
				queryNode = statement.getInsertNode().getQueryNode();
			}
			tree = statement.getInsertNode();
			if(!usesQueryNode){
				checkRowValues(tree, tables);
			}
		} else if (statement.getStatementType() == StatementType.UPDATE) {
			
			if(statement.getUpdateNode().getQueryNode() != null) {
				usesQueryNode = true;
				queryNode = statement.getUpdateNode().getQueryNode();
			}
			tree = statement.getUpdateNode();
			if(!usesQueryNode) {
				checkRowValues(tree, tables);
			}
		} 
		
		else if (statement.getStatementType() == StatementType.UPSERT) {
			if(statement.getUpsertNode().getQueryNode() != null) {
				usesQueryNode = true;
				queryNode = statement.getUpsertNode().getQueryNode();
			}
			tree = statement.getUpsertNode();
			if(!usesQueryNode) {
				checkRowValues(tree, tables);
			}
		}
		else if (statement.getStatementType() == StatementType.DELETE) {
			if(statement.getDeleteNode().getQueryNode() != null) {
				usesQueryNode = true;
				queryNode = statement.getDeleteNode().getQueryNode();
			}
			tree = statement.getDeleteNode();
		}
		else
			throw new ScriptException("InvalidStatement", "Only SELECT, INSERT, UPDATE, and DELETE queries are supported.");
		
		
		// In the bulk path, rows come from a cursor, not from literal values, and the response
		// hash arrays are mapped through paired JSONResponsePath and JSONResponseAttrName entries.
		if(usesQueryNode) {
			
			// Reset so that an id column found for an earlier statement is not reused.
			idColumn = null;
			JsonBuilder j = new JsonBuilder();
			j.setAutoCreate(true);
			j.setAutoArrays(true);
			j.setIndent(false);
			
			if (statement.getStatementType() == StatementType.UPDATE) {
				settings.add("JSONResponsePath", "/json/update_hashes");
				settings.add("JSONResponseAttrName", "id");
				settings.add("JSONResponsePath", "/json/skipped_hashes");
				settings.add("JSONResponseAttrName", "skipped_id");	
				j.set("/json/operation", "update", JsonTypes.STRING);
			}
			else if (statement.getStatementType() == StatementType.UPSERT) {
				settings.add("JSONResponsePath", "/json/upserted_hashes");
				settings.add("JSONResponseAttrName", "id");
				settings.add("JSONResponsePath", "/json/skipped_hashes");
				settings.add("JSONResponseAttrName", "skipped_id");	
				j.set("/json/operation", "upsert", JsonTypes.STRING);
			}
			else if (statement.getStatementType() == StatementType.DELETE) {
				settings.add("JSONResponsePath", "/json/deleted_hashes");
				settings.add("JSONResponseAttrName", "id");
				settings.add("JSONResponsePath", "/json/skipped_hashes");
				settings.add("JSONResponseAttrName", "skipped_id");
				j.set("/json/operation", "delete", JsonTypes.STRING);
				// For DELETE, the hash values sent are also collected under "id" in this item, one
				// entry per row.
				resultSettings = resultHandler.newEmptyItem();
			}else {
				settings.add("JSONResponsePath", "/json/inserted_hashes");
				settings.add("JSONResponseAttrName", "id");
				settings.add("JSONResponsePath", "/json/skipped_hashes");
				settings.add("JSONResponseAttrName", "skipped_id");
				j.set("/json/operation", "insert", JsonTypes.STRING);
			}
			
			// The schema and table in the request come from the target table of the statement, not
			// from the query that supplies the rows.
			j.set("/json/schema",  tree.getTableRef().getSchema(),JsonTypes.STRING);
			j.set("/json/table", tree.getTableRef().getName(), JsonTypes.STRING);
			
			try {
				// Schemas are keyed by lower-case table name, so the target name is lower-cased
				// before the lookup.
				TableSchema table = tables.get(tree.getTableName().toLowerCase());
				QueryResult cursor = provider.getCursorSink().openCursor(new QueryMetadata(queryNode.getTableName()));
				// j2 is the zero-based row index in the request. For example, the name column of
				// the second cursor row is written to /json/records[1]/name.
				int j2 = 0;
				while (cursor.next()) {
					String[] cols2 = cursor.getColumnNames();
					int ss = 0;
					while (ss < cols2.length) {
						String col = cols2[ss];
						int ij = cursor.indexOf(col);
						// A column with no value in this row is left out of that row's record
						// entirely.
						if (cursor.hasValue(ij)) {
							String jsonCol = col;
							// A column the table does not know yet, or the row scan found no values for,
							// takes the type the row's value has.
							int jsonType = this.resolveType(cursor.getType(ij), cursor.getValue(ij));
							// For a column the schema knows, the schema's spelling of the name is
							// used, and the schema's declared type replaces the cursor's type
							// unless the column is flagged with other:noinfofound.
							if (table.hasColumn(col)) {
								jsonCol = table.getColumnName(col);
								if (!PlatformUtils.toBoolean(table.getColumn(col).getProperty("other:noinfofound"), false))
									jsonType = this.resolveType(table.getColumnType(col), cursor.getValue(ij));
								// The first hash column met in the rows becomes the id column;
								// later hash columns do not replace it.
								if(PlatformUtils.isEmpty(idColumn)&&table.isHashColumn(col)) {idColumn = col;}	
							}

							// DELETE sends only the hash column's value per row, under
							// hash_values[j2]; the other columns of the row are not written.
							if (statement.getStatementType() == StatementType.DELETE) {

								if(table.isHashColumn(col)){
									String hashValue = cursor.getValue(ij);	
									j.set("/json/hash_values[" + Integer.toString(j2) + "]",
											hashValue,
											jsonType);
									resultSettings.add("id", hashValue);
								}
							}else { 							
								j.set("/json/records[" + Integer.toString(j2) + "]/" + jsonCol, cursor.getValue(ij), jsonType);
							}
						}
						++ss;
					}
					++j2;
				}

				// When no row supplied a hash column, the schema's columns are scanned instead; if
				// several are hash columns, the last one found is kept.
				if (PlatformUtils.isEmpty(idColumn) && table != null) {
					int u = 0;
					while (u < table.getColumnCount()) {
						if (table.isHashColumn(u)) {
							idColumn = table.getColumnName(u);
						}
						++u;
					}

				}
				settings.setValue("requestdata", j.toString());
			}
			catch (Exception e) {
				throw new ScriptException("",e.getMessage());
			}
			// Without any hash column, the result rows use "id" as the id column name.
			if(PlatformUtils.isEmpty(idColumn)) { idColumn = "id";}
			settings.setValue("isbulkquery", "true");
			// Defines the cursor sink's single output column, a VARCHAR of size 255 named after
			// idColumn. This must follow the id column's selection above.
			flushHashes(queryNode);
			
		}
		//uses column values 
		else {
			
			// Every non-bulk statement except UPSERT is rendered to SQL by the writer and sent as
			// {"operation":"sql","sql":...}.
			if (statement.getStatementType() != StatementType.UPSERT) {
				String request;
				try {
					// Generate the SQL command
					writer.build(tree);
					request = writer.getSql();
				} catch (Exception e) {
					throw new ScriptException("InvalidStatement", "Error building SQL statement: " + PlatformUtils.getMessage(e), e);
				}
				
				try {
					JsonBuilder jsonBuilder = new JsonBuilder();
					
					jsonBuilder.set(
							"/json/operation", "sql",
							JsonTypes.STRING);
					jsonBuilder.set("/json/sql", request, JsonTypes.STRING);
					
					settings.setValue("requestdata", jsonBuilder.toString());
				} catch (Exception e) {
					throw new WrappedException(e);
				}
			}
			
			else {
				// A non-bulk UPSERT is not sent as SQL; it is sent as an upsert operation whose
				// records come from the VALUES rows.
				try {
					JsonBuilder jsonBuilder = new JsonBuilder();
					jsonBuilder.set(
							"/json/operation", "upsert",
							JsonTypes.STRING);
					jsonBuilder.set("/json/schema",  statement.getUpsertNode().getTableRef().getSchema(),JsonTypes.STRING);
					jsonBuilder.set("/json/table", statement.getUpsertNode().getTableRef().getName(), JsonTypes.STRING);
					
					ExprList values = statement.getUpsertNode().getValues();
					// i indexes the VALUES rows and j indexes the values within a row. The column
					// name for each value is the j-th name in the upsert's column list, so with
					// columns (id, name) and VALUES (1,'a'),(2,'b'), records[1]/name gets "b".
					for (int i = 0; i < values.size();i++) {
						Expression[] expressions = (Expression[]) values.get(i);
						for (int j = 0; j < expressions.length; j++) {
							String colName = ((ColumnRef)statement.getUpsertNode().getColumns().get(j)).getName();
							// A literal contributes its string value and is typed through
							// resolveType. Any other expression is sent as its expression text,
							// typed as a JSON string.
							String colValue = expressions[j].isValue() ? expressions[j].getValue().asString(expressions[j].toString()) : expressions[j].toString();
							int colType = expressions[j].isValue() ? resolveType(expressions[j].getValue().getDataType(), colValue) : JsonTypes.STRING;
							jsonBuilder.set("/json/records["+i+"]/"+colName, colValue, colType);
						}
						
					}			
					settings.setValue("requestdata", jsonBuilder.toString());				
				} catch (Exception e) {
					throw new WrappedException(e);
				}				
			}
			//set default result settings for inserted, skipped, updated, deleted and upserted ids
			settings.add(
					"JSONResponsePath",
					"/json/inserted_hashes[0]");
			// Each path reads only element [0] of its hash array, so the non-bulk path reports at
			// most one id per response array.
			settings.add("JSONResponseAttrName",
					"id");
			settings.add(
					"JSONResponsePath",
					"/json/update_hashes[0]");
			settings.add("JSONResponseAttrName",
					"id");
			settings.add(
					"JSONResponsePath",
					"/json/deleted_hashes[0]");
			settings.add("JSONResponseAttrName",
					"id");
			settings.add(
					"JSONResponsePath",
					"/json/upserted_hashes[0]");
			settings.add("JSONResponseAttrName",
					"id");
			settings.add(
					"JSONResponsePath",
					"/json/skipped_hashes[0]");
			// Skipped ids land under skippedid here, the name that processResponse compares
			// against id.
			settings.add("JSONResponseAttrName",
					"skippedid");
			
			
		}		
		
		// Execute the request
		resultHandler.call(new HarperDbJsonRequestHandler(), settings, this);
		
		if(usesQueryNode && statement.getStatementType() == StatementType.DELETE) {
		}
		// Also reset at the start of execute(), so an earlier exception does not carry the flag over.
		usesQueryNode = false;
	}
	
	/**
	 * Picks which columns to map to response paths. With no metadata and no column, every column
	 * of every table is mapped. With a table and a wildcard, every column of that table is mapped.
	 * Otherwise one column is mapped, under the schema's name for it, or its name as written when
	 * the schema lacks it. A column alias, when set, overrides either name. When metadata is
	 * given, its alias must be non-null, because it is lower-cased unconditionally.
	 */
	protected void addColumnClauses(Item method, Hashtable<String, TableSchema> tables, QueryMetadata metadata, ColumnRef column, boolean writeMode) throws ScriptException {
		String table = metadata == null ? null : metadata.getName().toLowerCase();
		String alias = metadata == null ? null : metadata.getAlias().toLowerCase();
		if (table == null && column == null) {
			// Get column definitions for all tables
			Enumeration<String> keys = tables.keys();
			while (keys.hasMoreElements()) {
				TableSchema tableSchema = tables.get(keys.nextElement());
				for (int i = 0, len = tableSchema.getColumnCount(); i < len; i++) {
					addColumnClause(method, tableSchema.getColumn(i), alias, tableSchema.getColumnName(i), writeMode);
				}
			}
		} else if (table != null && column instanceof Wildcard) {
			// Get column definitions for a single table
			TableSchema tableSchema = tables.get(table);
			// Output names in this branch are qualified by the query alias when there is one, and
			// by the lower-cased table name otherwise.
			for (int i = 0, len = tableSchema.getColumnCount(); i < len; i++) {
				addColumnClause(method, tableSchema.getColumn(i), alias == null ? table : alias, tableSchema.getColumnName(i), writeMode);
			}
		} else {
			// Get column definitions for a single column
			TableSchema tableSchema = tables.get(table);
			String name = null;
			if (tableSchema.hasColumn(column.getName()))
				name = tableSchema.getColumnName(tableSchema.attributeIndex(column.getName()));
			else
				name = column.getName();
			if (column.hasAlias())
				name = column.getAlias();
			addColumnClause(method, tableSchema.getColumn(column.getName()), alias == null ? table : alias, name, writeMode);
		}
	}
	
	/**
	 * Maps one column to a response path. A column with an other:xpath property uses that path,
	 * and array columns use the delimited path settings. In write mode, a column without an xpath
	 * uses its own name as the path and the lower-cased "table.column" as the output name. For
	 * example, outTable "Users" and outColumn "Name" give path "Name" and name "users.name". A
	 * non-array column with no xpath, outside write mode, adds nothing.
	 */
	protected void addColumnClause(Item settings, ColumnInfo column, String outTable, String outColumn, boolean writeMode) throws ScriptException {
		
		boolean isArray = PlatformUtils.toBoolean(column.getProperty("IsArray"), false);        
		column.getName();
		String harperDbXpathAttr = "other:xpath";
		
		if (!PlatformUtils.isEmpty(column.getProperty(harperDbXpathAttr))) {
			
			if(isArray) {
				settings.add("JSONDelimitedResponsePath", column.getProperty(harperDbXpathAttr));
				settings.add("JSONDelimitedResponseAttrName", outColumn);
			}else {
				settings.add("JSONResponsePath", column.getProperty(harperDbXpathAttr));
				settings.add("JSONResponseAttrName", outColumn);
			}
		
		} else if(isArray) {
			settings.add("JSONDelimitedResponsePath", column.getProperty(harperDbXpathAttr));
			settings.add("JSONDelimitedResponseAttrName", outColumn);
		} else if (writeMode && PlatformUtils.isEmpty(column.getProperty(harperDbXpathAttr))) {
			String alias = outTable + "." + outColumn;
			alias = alias.toLowerCase();
			settings.add("JSONResponsePath", outColumn);
			settings.add("JSONResponseAttrName", alias);
		} 
	}
	
	/**
	 * Only runs when TypeDetectionScheme is "rowscan". Skips an unknown column, a no-info column and
	 * a NULL value, and checks the rest of the row.
	 */
	private void checkRowValues(SqlNode tree, Hashtable<String, TableSchema> tables) throws ScriptException {
		// Returns at once unless TypeDetectionScheme equals "rowscan", ignoring case, so no check
		// runs under any other scheme.
		if (!PlatformUtils.equalsIgnoreCase(settings.getValue("TypeDetectionScheme"), "rowscan")) 
			return;
		
		ExprList rowValues = tree.getColumns();
		String tableName = tree.getTableRef().getName().toLowerCase();
		for (int i = 0; i < rowValues.size();i++) {
			ColumnRef columnRef = ((ColumnRef)rowValues.get(i));
			
			// Only literal values are checked; a value given by an expression is skipped.
			if (!columnRef.getValueExpression().isValue())
				continue;
			
			TypedValue value = columnRef.getValueExpression().getValue();
			int valueType = value.getDataType();
			int columnType = java.sql.Types.VARCHAR;
			String colName = ((ColumnRef)rowValues.get(i)).getName();
			
			// The column type defaults to VARCHAR. A lookup error whose message contains "Invalid
			// column name" skips the column; any other lookup error keeps VARCHAR and goes on.
			try {
				columnType =  tables.get(tableName).getColumnType(colName);
			} catch (ScriptException ie) {
				if(PlatformUtils.contains(ie.getMessage(), "Invalid column name", true))
					continue;
			}
			Boolean noInfoFound = PlatformUtils.toBoolean(tables.get(tableName).getColumn(colName).getProperty("other:noinfofound"), false);
			if (noInfoFound || value.getType() == ValueType.NULL)
				continue;
			
			// Date and time values must be parsable
			if (PlatformUtils.isDateTimeType(columnType)) {
				try {
					PlatformUtils.parseDateTime(value.asString((String) null));
					continue;
				} catch (WrappedException ive) {
					throw new ScriptException("InvalidStatement",
							"Write value is not of the expected type for the column. "
									+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
									+ "and retry the update.");
				}
			}
			// A numeric column only needs a value whose text is numeric, whatever the literal's
			// own type, so a literal whose text is numeric passes an INTEGER column.
			if (PlatformUtils.isNumericType(columnType) || columnType==Types.INTEGER) {
				if (!PlatformUtils.isNumeric(value.asString((String) null)))
					throw new ScriptException("InvalidStatement",
							"Write value is not of the expected type for the column. "
									+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
									+ "and retry the update.");
				continue;
			}
				
			// Every other column needs a literal whose data type equals the column type exactly.
			// For example, a value whose type is not VARCHAR, written to a VARCHAR column, fails
			// here.
			if (valueType != columnType)
				throw new ScriptException("InvalidStatement",
						"Write value is not of the expected type for the column. "
								+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
								+ "and retry the update.");
		}
		
	}
	
	/**
	 * Chooses the JSON type for a value from its SQL type. The text "NULL", in any case, becomes
	 * JSON null for every SQL type. Numeric types become NUMBER when the text is numeric, and
	 * boolean becomes BOOLEAN for "true" or "false". Anything else stays STRING, unless the
	 * rowscan scheme turns a mismatch into an error. For example, INTEGER with "42" gives NUMBER,
	 * and with "abc" gives STRING, or throws under rowscan.
	 */
	private int resolveType(int sqlType, String value) throws ScriptException {	
		int jsonType = JsonTypes.STRING;
		switch(sqlType) {
		
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.FLOAT:
			case Types.DOUBLE:
				if(PlatformUtils.equalsIgnoreCase(value, "NULL")) { 
					jsonType = JsonTypes.NULL; 
					break;
				}
				if( PlatformUtils.isNumeric(value)) { 
					jsonType = JsonTypes.NUMBER; 
					break;
				}
				// The scheme check ignores case, so "Rowscan" here and "rowscan" in checkRowValues
				// match the same setting.
				if (PlatformUtils.equalsIgnoreCase(settings.getValue("TypeDetectionScheme"),"Rowscan"))
					throw new ScriptException("InvalidStatement",
						"Write value is not of the expected type for the column. "
								+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
								+ "and retry the update.");
	
					
				break;						 
			case Types.BOOLEAN:
				if(PlatformUtils.equalsIgnoreCase(value, "NULL")) { 
					jsonType = JsonTypes.NULL; 
					break;
				} 
				if (PlatformUtils.equalsIgnoreCase(value, "true") || PlatformUtils.equalsIgnoreCase(value, "false")) { 
					jsonType = JsonTypes.BOOLEAN; 
					break;
				} 
				if (PlatformUtils.equalsIgnoreCase(settings.getValue("TypeDetectionScheme"),"Rowscan"))
					throw new ScriptException("InvalidStatement",
						"Write value is not of the expected type for the column. "
								+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
								+ "and retry the update.");
				break;	
			case Types.DATE:
			case Types.TIMESTAMP:
			case Types.TIME:
				if(PlatformUtils.equalsIgnoreCase(value, "NULL")) { 
					jsonType = JsonTypes.NULL; 
					break;
				}
				// Date and time values that fail to parse throw under any scheme, and those that
				// parse are still sent as JSON strings.
				try{
					PlatformUtils.parseDateTime(value);	
				} catch(WrappedException ive) {
					throw new ScriptException("InvalidStatement",
							"Write value is not of the expected type for the column. "
									+ "Please set TypeDetectionScheme property to None, or create a custom schema for the table, "
									+ "and retry the update.");
				}
				break;					 
			default: 
				// Other types accept any value
				if(PlatformUtils.equalsIgnoreCase(value, "NULL")) { 
					jsonType = JsonTypes.NULL; 
				}
				break;

		}
		return jsonType;
		
	}
	
	/**
	 * Does nothing for a null query node or outside the bulk path.
	 */
	protected void flushHashes(QueryNode node) throws ScriptException {
		if(node==null)
			return;
		
		if(usesQueryNode) {
			try {
				ColumnInfo[] columns = new ColumnInfo[1];
				columns[0] = new ColumnInfo(idColumn, java.sql.Types.VARCHAR, 255);
				provider.getCursorSink().defineColumns(columns);
				
			}catch (Exception e) {
				throw new ScriptException("",e.getMessage());
			}
		}
	}	
	
	private void writeResultInfo(Item resultSettings) throws ScriptException {
		try {
			int resultSize = 0;
			// Pass 0 reads the returned ids and pass 1 reads the skipped ids; each id becomes one
			// LastResultInfo row.
			for (int p = 0; p < 2; p++) {
				boolean isSkipped = (p == 1);
				
				String resultSetName = isSkipped ? "skipped_id" : "id";
						
				// Only the pass-0 count becomes the affected row count. For example, three ids and
				// one skipped id give four LastResultInfo rows, and affectedrows is 3.
				int count = resultSettings.getValueCount(resultSetName);
				if (p == 0)
					resultSize = count;
				
				for (int i = 0; i < count; i++) {
					String id = null;	
					id = resultSettings.getValue(resultSetName, i);
					
					String success = (isSkipped ? "False" : "True");
					String status = isSkipped ? "1" : "0";
					String desc = isSkipped ? "Record was skipped" : "";
					String msg = isSkipped ? "Record was skipped" : "Created";
					
					Item resultInfoSettings = resultHandler.newEmptyItem();
					resultInfoSettings.setRowMode(true);
					HashMap<String, Integer> colNamesHash = new HashMap();
					colNamesHash.put(idColumn, 0);
					colNamesHash.put("ErrorMessage", 1);
					colNamesHash.put("ErrorStatusCode", 2);
					colNamesHash.put("Success", 3);
					colNamesHash.put("ErrorDescription", 4);
					colNamesHash.put("AffectedRows", 5);
					
					Vector<String> values = new Vector<String>();
					values.add(id);
					values.add(desc);
					values.add(status);
					values.add(success);
					values.add(msg);
					values.add(isSkipped ? "0" : "1");
				
					// colNamesHash maps each output column name to its position in values, so a
					// name's value is the entry at the index it maps to.
					for (String name : colNamesHash.keySet()) resultInfoSettings.setValue(name, values.get(colNamesHash.get(name)));

					provider.getCursorSink().addResult(
							"LastResultInfo",
							resultInfoSettings);
				}
				
			} 
			
			// One output record flags the statement as a non-query and carries the row count,
			// pushed after all LastResultInfo rows are added.
			resultHandler.setOutput("@isnonquery", "true");
			// Row count is the number of returned ids
			resultHandler.setOutput("affectedrows",  Integer.toString(resultSize));
			resultHandler.pushRecord();
		} catch (Exception e) {
			throw new ScriptException("",e.getMessage());
		}
	}
	
	/**
	 * The count HarperDB's message gives first, as in "inserted 2 of 2 records" or "1 of 1 record
	 * successfully deleted"; 1 when there is no message.
	 */
	private static String affectedRows(String message) {
		// Text that holds no digits also yields "1".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(PlatformUtils.valueOrDefault(message, ""));
		return m.find() ? m.group() : "1";
	}

	/**
	 * A bulk response is reported row by row through writeResultInfo. Any other non-SELECT reports
	 * a single outcome, and a SELECT copies each response item into the output.
	 */
	@Override
	public void processResponse(Item method) throws ScriptException {	
		// Handle resultset responses
		if (usesQueryNode) {
			writeResultInfo(method);
		} else if (statement.getStatementType() != StatementType.SELECT) {
			
			int insertedEmpty = !PlatformUtils.equalsIgnoreCase(method.getValue("inserted_hashes"), "\"\"") && !PlatformUtils.isEmpty(method.getValue("inserted_hashes")) ? 0 : 1;
			int updatedEmpty = !PlatformUtils.equalsIgnoreCase(method.getValue("update_hashes"), "\"\"") && !PlatformUtils.isEmpty(method.getValue("update_hashes")) ? 0 : 1;
			
			if (!usesQueryNode ) {
				// Fails when a skipped id is present and differs from the returned id, taking that
				// as no row written. When the two are equal, the write is treated as done.
				if( !PlatformUtils.isEmpty(method.getValue("skippedid")) && PlatformUtils.split(method.getValue("skippedid"), ",").length >= 1 && 
						!(method.getValue("skippedid")).equals(method.getValue("id")))
					throw new ScriptException("RecordExists",
							"Write operation failed: 0 rows affected. Insert ID already exists, or update record already has the update value.");
				
		
				// Pushes two output records in order: first the affected row count taken from the
				// message, then the returned Id.
				resultHandler.setOutput("@affectedrows", affectedRows(method.getValue("message")));
				resultHandler.pushRecord();
				resultHandler.setOutput("Id", method.getValue("Id"));
				resultHandler.pushRecord();
			}			
		} else {
			// A SELECT row is the response item itself.
			resultHandler.getOutputItem().copyFrom(method);
			resultHandler.pushRecord();
		}
	}
}
