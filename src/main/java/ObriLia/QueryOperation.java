/*
 * Runs a query for a script operation and emits each result row as an item. The query is parsed
 * from the input item's query text and bound to values in that item. If that text is empty, the
 * query is instead taken prepared from operation properties, with all input values in a map.
 * Registering as the result's listener lets a next-page cursor reach fillResult, which emits
 * column schema records unless continuing, then the rows.
 */
package ObriLia;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

final class QueryOperation implements ItemKey, Listener {
	public static final String queryKey = "query";
	public static final String paramKey = "param";
	private String nextCursor;
	/**
	 * Set when a continuation token was passed in; fillResult then skips the column schema
	 * records.
	 */
	private boolean nextRowsPending = false;
	/**
	 * Taken from the connection property when it is a DriverConnection, and used to convert
	 * non-string column values.
	 */
	private IsolationLevel isolation = IsolationLevel.DEFAULT;

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public void execute(ScriptCaller op) throws ScriptException {

		Item message = op.getInputItem();

		ParameterList params = new ParameterList();
		QueryTree pq = buildQuery(message, params);

		String nextRows = op.getInput("rows@next");
		
		if (op.getPropertyValue("connection") instanceof DriverConnection) {
			DriverConnection conn = (DriverConnection) op
					.getPropertyValue("connection");
			isolation = conn.getIsolation();
		}

		StatementRequest qr = null;
		// Null means the item had no query text, so the prepared query, parameters and query id
		// come from properties.
		if (null == pq) {
			pq = (QueryTree) op.getPropertyValue(queryKey);
			params = (ParameterList) op.getPropertyValue("parameters");
			String queryId = (String) op.getPropertyValue("queryid");
			
			qr = new StatementRequest(pq, 
					null == pq.getSqlNode() ? 4 : 1, 
							queryId);
			Hashtable<String, Object> map = new Hashtable<String, Object>(); // note does not allow duplicate property names
			qr.setParameters(map);
			String[] keys = message.getNames().toArray(new String[0]);
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				Object val = null;
				int vals = message.getValueCount(key);
				// A key with several values becomes a String array, e.g. two values a and b give
				// {a, b}.
				if (vals > 1) {
					String[] multiple = new String[vals];
					for (int j = 0; j < vals; j++)
						multiple[j] = message.getValue(key, j);
					val = multiple;
				} else
					val = message.getValue(key);
				map.put(key, val);
			}

			if (null != nextRows && nextRows.length() > 0)	{
				map.put("rows@next", new PageToken(nextRows));
				nextRowsPending = true;
			}
		}
		else {
			qr = new StatementRequest(pq, 
					null == pq.getSqlNode() ? 4 : 1);
		}

		if (null == pq) {
			return;
		}

		SwitchListener dataaccess = (SwitchListener) op
				.getPropertyValue("dataaccess");
		Cursor handle = null;
		QueryResult qres = null;
		try {
			// The next listener is preferred when present; the same listener both prepares and
			// runs the handle.
			SwitchListener dest = dataaccess.getNext();
			if (null != dest) {
				handle = dest.prepare(qr);
				qres = dest.run(handle, params, 0);
			}
			else {
				handle = dataaccess.prepare(qr);
				qres = dataaccess.run(handle, params, 0);
			}
			// Set before any row is read so a cursor reported during reading is seen by
			// fillResult.
			qres.setListener(this);
			fillResult(op, qres);
		} catch (Exception ee) {
			throw new ScriptException("ExecOperation", PlatformUtils
					.getMessage(ee), ee);
		} finally {
			// Each close is in its own try, so a close failure neither replaces the original
			// exception nor skips closing the handle.
			try {
				if (null != qres) {
					qres.close();
				}
			} catch (Exception eeee) {
			}
			try {
				if (null != handle) {
					handle.close();
				}
			} catch (Exception eeee) {
			}
		}
	}

	public void fillResult(ScriptCaller op, QueryResult res) throws Exception {
		HashMap<String, Object> names = new HashMap<String, Object>();
		ColumnInfo[] infos = res.getColumns();
		if (null == infos) {
			return;
		}

		for (int i = 0; i < infos.length; i++) {
			ColumnInfo ci = infos[i];
			names.put((ci.getName() != null ? ci.getName() : ci
					.getBaseColumn()).toLowerCase(), i);
		}
		// The cursor slot sits one past the last column, e.g. columns ID and Name give id 0, name
		// 1, rows@next 2.
		names.put("rows@next", infos.length);

		if (!nextRowsPending)	{
			for (int i = 0; i < infos.length; i++) {
				ColumnInfo ci = infos[i];

				op.setOutput("Ordinal", "" + i);
				op.setOutput("@isschema", "true");
				op.setOutput("IsKey", ci.isKey() ? "true" : "false");
				op.setOutput("NumericScale", "" + ci.getScale());
				op.setOutput("NumericPrecision", "" + ci.getPrecision());
				op.setOutput("ColumnSize", "" + ci.getColumnSize());
				op.setOutput("DataTypeName", java.sql.JDBCType.valueOf(ci.getDataType()).getName());
				op.setOutput("Description", ci.getDescription());

				op
						.setOutput("IsAutoIncrement",
								ci.isAutoIncrement() ? "true" : "false");
				op.setOutput("BaseCatalogName", ci.getCatalog());
				op.setOutput("BaseSchemaName", ci.getSchema());
				op.setOutput("BaseTableName", ci.getTableName());
				op.setOutput("TableName", ci.getTableName());
				op.setOutput("BaseColumnName", ci.getBaseColumn());
				op.setOutput("ColumnName", ci.getName());

				op.pushRecord();
			}
		}
		
		OperationInvoker invoker = (OperationInvoker) op;
		ExecutionContext cxt = invoker.getSession();
		boolean hasRowsNext = false;
		Vector<Object> values = null;
		while (res.next()) {
			values = new Vector<Object>(names.size());
			// setSize fills with nulls so the rows@next slot exists and stays null unless a cursor
			// is attached.
			values.setSize(names.size());
			for (int j = 0; j < infos.length; j++) {
				Object value = res.getValue(j, 12);
				if (!(value instanceof String)) {
					value = isolation.convert(value);
					values.set(j,value);
				}
				else {
					values.set(j, (String) value);
				}
			}
			// the cursor may arrive while rows are read; attach it to the first row read after that
			if (!hasRowsNext && null != nextCursor)	{
				values.set(((Integer)names.get("rows@next")).intValue(), nextCursor);
				hasRowsNext = true;
			}
			
			ItemSchema row = new ItemSchema(false, names, values, null);
			
			cxt.emit(new ResultItemData(null, row));
		}
		// If no row followed the cursor's arrival, it is written into the last row's vector,
		// already handed to ItemSchema for the emitted item.
		if (!hasRowsNext && null != nextCursor && null != values)	{
			values.set(((Integer)names.get("rows@next")).intValue(), nextCursor);
		}
	}

	private static QueryTree buildQuery(Item message, ParameterList params)
			throws ScriptException {

		String queryString = message.getValue(queryKey);
		if (PlatformUtils.isEmpty(queryString)) {
			return null;
		}

		QueryTree q = QueryTree.parse(queryString);
		// A parse error fails only when no SQL node was produced.
		if (null == q.getSqlNode() && null != q.getParseError()) {
			throw new ScriptException("", PlatformUtils.getMessage(q
					.getParseError()));
		}

		ExprList exprs = q.getParameters();
		for (int i = 0; i < exprs.size(); i++) {
			Expression node = (Expression) exprs.get(i);
			String paramName = node.getName();
			String strippedParam = paramName;
			// A leading @ is dropped for the lookup but kept in the Parameter name, e.g. @id reads
			// value id; an empty value falls back to the i-th param value.
			if (paramName.startsWith("@")) {
				strippedParam = paramName.substring(1);
			}
			String pval = message.getValue(strippedParam);
			if (PlatformUtils.isEmpty(pval)) {
				pval = message.getValue(QueryOperation.paramKey, i);
			}
			params.add(new Parameter(paramName, pval));
		}

		try {
			Binder.bind(q, params, BindMode.DEFAULT);
		} catch (Exception e) {
			throw new ScriptException("ExecOperation", PlatformUtils
					.getMessage(e), e);
		}
		return q;
	}

	@Override
	public void accept(Object value) throws Exception {
	}

	@Override
	public void setCursor(PageToken data) throws Exception {
		// Stored for fillResult, which places it in the rows@next slot.
		nextCursor = data.getValue();
	}
}
