/*
 * Runs one parsed query against a connection and hands the open result to a subclass. The caller's
 * request object supplies the connection, the query tree and the parameters, and these are copied
 * into the shared fields. execute first sets those fields up, then runs the beforeExecute hook,
 * then makes sure that each table the query reads exists in the executor's store. Only after that
 * does it prepare and run the query and pass the result to processResult. Subclasses can use
 * fillRows or reportAffected to turn a result into output records.
 */
package ObriLia;

import java.util.HashMap;
import java.util.Vector;

public abstract class AbstractQueryExecutor implements ItemKey
{
	protected ScriptCaller context;
	protected DriverConnection connection;
	protected QueryTree query;	
	protected ParameterList parameters;
	/**
	 * Obtained from the connection's cache manager in initialize; it prepares and runs both the
	 * user query and any table-creation statements.
	 */
	protected SwitchListener executor;
	protected SessionContext formatter;

	@Override
	public String getLabel()
	{
		return null;
	}

	@Override
	public void execute(ScriptCaller request) throws ScriptException
	{
		// The order matters: resolveColumns and runSelect read the fields that initialize sets, so
		// initialize must run first.
		initialize(request);
		beforeExecute();
		resolveColumns();
		Cursor cursor = null;
		QueryResult result = null;
		try
		{
			StatementRequest planRequest = new StatementRequest(query, 1);
			cursor = executor.prepare(planRequest);

			result = executor.run(cursor, parameters, 0);
			processResult(result);
		}
		catch(Exception e)
		{
			// Any failure from prepare, run or processResult is rethrown as a ScriptException
			// carrying the exception's message; the finally block still closes what was opened.
			throw new ScriptException("Core", PlatformUtils.getMessage(e), e);
		}
		finally
		{
			// The result is closed before the cursor it came from; close failures are ignored so
			// that one failing close does not stop the other.
			if (result != null)
			{
				try
				{
					result.close();
				}
				catch(Exception e) {}
			}
			
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch(Exception e) {}				
			}
		}
	}
	
	protected abstract void processResult(QueryResult result) throws Exception;
	
	protected void beforeExecute() throws ScriptException {}

	protected void initialize(ScriptCaller request) throws ScriptException
	{
		this.context = request;
		connection = (DriverConnection)request.getObject("connection");
		query = (QueryTree)request.getObject("query");
		parameters = (ParameterList)request.getObject("parameters");
		formatter = new SessionContext(connection);
		try
		{
			executor = connection.getCacheManager().connect();
		}
		catch(Exception e)
		{
			throw new ScriptException("Core", PlatformUtils.getMessage(e), e);
		}
	}

	protected void resolveColumns() throws ScriptException
	{
		SqlNode source = query.getSqlNode();
		// A SELECT may read several tables, so each one is checked; any other statement has a
		// single table reference.
		if (source instanceof SelectNode)
		{
			SelectNode select = (SelectNode)source;
			for(QueryMetadata metadata : select.getTables())
				runSelect(metadata);
		}
		else
			runSelect(source.getTableRef());
	}

	protected void fillRows(QueryResult result) throws Exception
	{
		if (result == null)
			return;
		
		ColumnInfo[] infoArray = result.getColumns();
		if (infoArray == null)
			return;
		
		// Maps each lower-cased column alias to its position; one map is shared by every row
		// record.
		HashMap map = new HashMap();
		for(int i=0;i < infoArray.length;i++)
			map.put(infoArray[i].getAlias().toLowerCase(),i);
		
		Item record = context.getOutputItem();
		record.setRowMode(true);
		
		while (result.next())
		{
			Vector row = new Vector(infoArray.length);
			// setSize fills the vector with nulls so that set(i) can be called for every index; a
			// Vector whose size is still 0 would throw on set.
			row.setSize(infoArray.length);
			record.setColumnIndex(map);
			
			for(int i=0;i < infoArray.length;i++)
				row.set(i, (String)result.getValue(i, 12));
			record.setValues(row);
			// Each pushRecord emits one output row, so a result with n rows emits n records, and a
			// result with no rows emits none.
			context.pushRecord();
		}
	}

	protected void reportAffected(QueryResult result) throws Exception
	{
		if (result == null)
			return;
		
		int rows = result.getAffectedRows();
		// The count is written as a string, and exactly one record is pushed, even when the count
		// is 0.
		context.setOutput("@affectedrows", rows + "");
		context.pushRecord();
	}

	private void runSelect(QueryMetadata metadata) throws ScriptException
	{
		// A creation statement is built and run only when TableUtils reports that the table is
		// absent from the executor; tables that already exist are left alone.
		if (!TableUtils.exists(executor, metadata))
		{
			Cursor cursor = null;
			QueryResult result = null;
			try
			{
				// The column definitions come from the connection's catalog for the table's schema
				// and name, and are turned into a CREATE TABLE statement.
				QueryTree query =
					QueryTree.parse(buildSql(metadata, formatter.getColumns(connection.getCatalog(), metadata.getSchema(), metadata.getName(), null)));
				StatementRequest request = new StatementRequest(query, 1);
				cursor = executor.prepare(request);
				
				result = executor.run(cursor, null, 0);
			}
			catch(Exception e)
			{
				throw new ScriptException("Core", PlatformUtils.getMessage(e), e);
			}
			finally
			{
				if (result != null)
				{
					try
					{
						result.close();
					}
					catch(Exception e) {}
				}
				
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch(Exception e) {}					
				}
			}
		}
	}

	private static String buildSql(QueryMetadata metadata, ColumnInfo[] columns) throws Exception
	{
		CreateTableStatement dialect = new CreateTableStatement(null);
		dialect.setTable(metadata);
		
		ExprList cols = new ExprList();
		for(int i=0;i < columns.length;i++)
		{
			ColumnInfo info = columns[i];
			ColumnDefinition spec = new ColumnDefinition();
			spec.name = info.getName();
			spec.type = "" + info.getDataType();
			spec.size = "" + info.getColumnSize();
			// A default value is quoted as a string literal by the default dialect; a missing
			// default stays null.
			spec.value = info.getDefaultValue() == null ? null : SqlDialect.getInstance().quoteString(info.getDefaultValue());
			spec.nullable = info.isNullable();
			spec.precision = info.getPrecision();
			
			cols.add(spec);
		}
		
		dialect.setColumns(cols);
		// The statement is rendered in the Sqlite dialect, whatever dialect the source connection
		// uses.
		return SqlDialect.forName("Sqlite").toSql(dialect);
	}
}
