package ObriLia;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a query built from the message, or a prepared one taken from the caller's properties, and
 * turns the result into schema rows and data rows.
 */
final class QueryOperation implements ItemKey, Listener {
	public static final String queryKey = "query";
	public static final String paramKey = "param";
	private String nextCursor;
	/**
	 * Set once a continuation cursor was passed in; the schema rows are then not emitted again.
	 */
	private boolean nextRowsPending = false;
	private IsolationLevel isolation = IsolationLevel.DEFAULT;

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public void execute(ScriptCaller op) throws ScriptException {

		Item message = op.getItem();

		ParamList params = new ParamList();
		// Null when the message has no query text; the prepared query path below is then used.
		ParsedQuery pq = buildQuery(message, params);

		String nextRows = op.getStringValue("rows@next");
		
		if (op.getPropertyValue("connection") instanceof JdbcConnection) {
			JdbcConnection conn = (JdbcConnection) op
					.getPropertyValue("connection");
			isolation = conn.getIsolation();
		}

		QueryRequest qr = null;
		if (null == pq) {
			// The prepared query, its parameters and its id come from the caller's properties, and
			// every message value becomes a request parameter.
			pq = (ParsedQuery) op.getPropertyValue(queryKey);
			params = (ParamList) op.getPropertyValue("parameters");
			String queryId = (String) op.getPropertyValue("queryid");
			
			qr = new QueryRequest(pq, 
					null == pq.getTree() ? 4 : 1, 
							queryId);
			Hashtable<String, Object> map = new Hashtable<String, Object>(); // note does not allow duplicate property names
			qr.setParameters(map);
			String[] keys = message.keys();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				Object val = null;
				int vals = message.count(key);
				// A key with several values is passed as a String array; a single value is passed
				// as a plain string.
				if (vals > 1) {
					String[] multiple = new String[vals];
					for (int j = 0; j < vals; j++)
						multiple[j] = message.valueAt(key, j);
					val = multiple;
				} else
					val = message.value(key);
				map.put(key, val);
			}

			// A non-empty rows@next value resumes an earlier result through a cursor and marks the
			// schema as already sent.
			if (null != nextRows && nextRows.length() > 0)	{
				map.put("rows@next", new Cursor(nextRows));
				nextRowsPending = true;
			}
		}
		else {
			qr = new QueryRequest(pq, 
					null == pq.getTree() ? 4 : 1);
		}

		// Only reached when the query property was absent as well.
		if (null == pq) {
			return;
		}

		SwitchListener dataaccess = (SwitchListener) op
				.getPropertyValue("dataaccess");
		StatementHandle handle = null;
		QueryResult qres = null;
		try {
			// A delegate, when present, both prepares and runs the statement, so the handle and
			// the result come from the same listener.
			SwitchListener dest = dataaccess.getDelegate();
			if (null != dest) {
				handle = dest.prepare(qr);
				qres = dest.runStatement(handle, params, 0);
			}
			else {
				handle = dataaccess.prepare(qr);
				qres = dataaccess.runStatement(handle, params, 0);
			}
			// Registers this object so that setCursor can record a continuation cursor while rows
			// are read.
			qres.setListener(this);
			fillResult(op, qres);
		} catch (Exception ee) {
			throw new ScriptException("ExecOperation", PlatformUtils
					.messageOf(ee), ee);
		} finally {
			// Result and handle are closed separately so that a failure closing one does not stop
			// the other from closing.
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

	/**
	 * Emits one schema row per column unless continuing, then one result item per data row;
	 * returns at once when there are no columns.
	 */
	public void fillResult(ScriptCaller op, QueryResult res) throws Exception {
		HashMap<String, Object> names = new HashMap<String, Object>();
		ColumnInfo[] infos = res.getColumns();
		if (null == infos) {
			return;
		}

		for (int i = 0; i < infos.length; i++) {
			ColumnInfo ci = infos[i];
			// Column names are keyed in lower case, falling back to the base column name.
			names.put((ci.getColumnName() != null ? ci.getColumnName() : ci
					.getBaseColumnName()).toLowerCase(), i);
		}
		// The extra slot after the last column holds the continuation cursor, so each row vector
		// is one longer than the column count.
		names.put("rows@next", infos.length);

		if (!nextRowsPending)	{
			for (int i = 0; i < infos.length; i++) {
				ColumnInfo ci = infos[i];

				op.setValue("Ordinal", "" + i);
				op.setValue("@isschema", "true");
				op.setValue("IsKey", ci.isKey() ? "true" : "false");
				op.setValue("NumericScale", "" + ci.getNumericScale());
				op.setValue("NumericPrecision", "" + ci.getNumericPrecision());
				op.setValue("ColumnSize", "" + ci.getColumnSize());
				op.setValue("DataTypeName", TypeNames.typeName(ci.getDataType()));
				op.setValue("Description", ci.getDescription());

				op
						.setValue("IsAutoIncrement",
								ci.isAutoIncrement() ? "true" : "false");
				op.setValue("BaseCatalogName", ci.getBaseCatalogName());
				op.setValue("BaseSchemaName", ci.getBaseSchemaName());
				op.setValue("BaseTableName", ci.getBaseTableName());
				op.setValue("TableName", ci.getTableName());
				op.setValue("BaseColumnName", ci.getBaseColumnName());
				op.setValue("ColumnName", ci.getColumnName());

				op.flush();
			}
		}
		
		OperationInvoker invoker = (OperationInvoker) op;
		ExecutionContext cxt = invoker.getSession();
		boolean hasRowsNext = false;
		Vector<Object> values = null;
		while (res.hasNextRow()) {
			values = new Vector<Object>(names.size());
			values.setSize(names.size());
			for (int j = 0; j < infos.length; j++) {
				// Non-string values go through the connection's isolation level conversion.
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
			
			RowData row = new RowData(false, names, values, null);
			
			cxt.addResult(new ResultItemData(null, row));
		}
		// If the cursor came in after the last row was built, it is written into that last row's
		// vector.
		if (!hasRowsNext && null != nextCursor && null != values)	{
			values.set(((Integer)names.get("rows@next")).intValue(), nextCursor);
		}
	}

	private static ParsedQuery buildQuery(Item message, ParamList params)
			throws ScriptException {

		String queryString = message.value(queryKey);
		// A blank query gives null rather than an error.
		if (PlatformUtils.isBlank(queryString)) {
			return null;
		}

		ParsedQuery q = ParsedQuery.parse(queryString);
		// A parse error counts only when no tree was produced.
		if (null == q.getTree() && null != q.getParseError()) {
			throw new ScriptException("", PlatformUtils.messageOf(q
					.getParseError()));
		}

		ExprList exprs = q.getTree().getExprs();
		for (int i = 0; i < exprs.size(); i++) {
			ExprNode node = (ExprNode) exprs.get(i);
			String paramName = node.getName();
			String strippedParam = paramName;
			// A leading @ is dropped for lookup, but the parameter keeps its original name.
			if (paramName.startsWith("@")) {
				strippedParam = paramName.substring(1);
			}
			String pval = message.value(strippedParam);
			// Falls back to the positional param value with the same index as the expression.
			if (PlatformUtils.isBlank(pval)) {
				pval = message.valueAt(QueryOperation.paramKey, i);
			}
			params.add(new Parameter(paramName, pval));
		}

		try {
			Binder.bind(q, params, BindMode.DEFAULT);
		} catch (Exception e) {
			throw new ScriptException("ExecOperation", PlatformUtils
					.messageOf(e), e);
		}
		return q;
	}

	@Override
	public void accept(Object value) throws Exception {
	}

	@Override
	public void setCursor(Cursor data) throws Exception {
		// Keeps only the cursor value, which fillResult later writes into the rows@next slot.
		nextCursor = data.getValue();
	}
}
