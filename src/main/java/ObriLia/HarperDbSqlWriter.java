package ObriLia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * SQL writer that takes care of JSONPath querying.
 */
class HarperDbSqlWriter extends BaseSqlWriter
{
	/**
	 * Instantiates a new instance of {@link HarperDbSqlWriter}.
	 */
	public HarperDbSqlWriter(SqlDialect dialect, Hashtable<String, TableSchema> attributes, ScriptCaller executor,
		boolean flatten)
	{
		super(dialect);

		setFlags(HarperDbDialect.STANDARD);
		attributesByTable = attributes;
		this.executor = executor;
		flattenEnabled = flatten;
	}

	private Hashtable<String, TableSchema> attributesByTable = new Hashtable<>();

	private boolean flattenEnabled = false;
	private ScriptCaller executor = null;

	@Override
	public SqlDialect dialectFor(ExprRenderer renderer) throws Exception
	{
		// Every renderer maps to the same dialect; the name passed to dialectNamed is ignored
		// there.
		return dialectNamed("HarperDB");
	}

	@Override
	public SqlDialect dialectNamed(String name) throws Exception
	{
		return new HarperDbDialect();
	}

	/**
	 * Renders the target table with quotes.
	 *
	 * @param binding The table binding to render.
	 */
	@Override
	public String tableRef(QueryMetadata binding) throws Exception
	{
		// Schema and table are each quoted separately and joined with a dot, so "hr" and "emp"
		// become the quoted schema, a dot, then the quoted table; either part is skipped when
		// null.
		StringBuffer sb = new StringBuffer();

		if (binding.getSchema() != null)
		{
			if (sb.length() > 0) sb.append(".");
			String name = convertIdentifier(binding.getSchema(), dialect());
			sb.append(formatter.quote(name));
		}

		if (binding.getName() != null && !binding.getName().isEmpty())
		{
			if (sb.length() > 0) sb.append(".");
			String name = convertIdentifier(binding.getName(), dialect());
			sb.append(formatter.quote(name));
		}

		return sb.toString();
	}

	@Override
	public String renderList(ExprList<NamedItem> expression) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		if (expression != null)
		{
			// Keyed by the rendered text, so a projection that renders identically to an earlier
			// one is emitted only once and the first occurrence keeps its position.
			Hashtable groupFilter = new Hashtable();
			for (NamedItem col : expression)
			{
				String text = renderProjection(col);
				if (!groupFilter.containsKey(text))
				{
					if (sb.length() > 0)
					{
						sb.append(", ");
					}
					sb.append(text);
					groupFilter.put(text, "");
				}
			}
		}

		return sb.toString();
	}

	@Override
	public String renderProjection(NamedItem projection) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		boolean aliased = projection.hasAlias();
		if (projection instanceof FunctionCall || projection instanceof BinaryExpression)
		{
			// Function calls and computed values always get an alias, except reserved-name
			// functions that carry no alias of their own, which the next check turns back off.
			aliased = true;
		}
		if (projection instanceof FunctionCall
			&& NameUtils.isReserved(projection.getName())
			&& !projection.hasAlias())
		{
			aliased = false;
		}

		// When a renderer is registered, let it do the rendering first.
		String text = "";
		ExprRenderer renderer = context.getRenderer();
		if (renderer != null)
			text = renderer.render((Expression) projection);

		// Built-in rendering runs only when no renderer is registered or the renderer returned
		// null or empty; any other expression, literals and bound parameters included, renders
		// through renderExpr, so literals get this writer's quoting.
		if (null == text || 0 == text.length())
		{
			if (projection instanceof ColumnRef)
			{
				text = renderColumn((ColumnRef) projection);
			}
			else if (projection instanceof FunctionCall)
			{
				text = renderFunction((FunctionCall) projection);
			}
			else
			{
				text = renderExpr((Expression) projection);
			}
		}
		sb.append(text);

		// Add alias when the projection is aliased.
		if (aliased)
		{
			sb.append(" AS ");
			String alias = convertIdentifier(projection.getAliasName(), dialect());
			sb.append(formatter.quote(alias));
		}
		else if (projection instanceof ColumnRef && !(projection instanceof Wildcard) && statement instanceof SelectNode
			&& tableAlias.length() == 0 && ((SelectNode) statement).getJoins().size() != 0)
		{
			// Alias unaliased columns (not the star) with their qualified table and column name.
			sb.append(" AS ");
			StringBuilder colName = new StringBuilder();
			QueryMetadata meta = projection.getMetadata();
			if (meta != null)
			{
				if (meta.isQualified())
				{
					colName.append(qualifiedName(meta));
				}
				else
				{
					colName.append(tableRef(new QueryMetadata(null, null, meta.getName(), meta.getAlias())));
				}
			}
			if (colName.length() > 0) colName.append(".");
			colName.append(projection.getName().toLowerCase());
			sb.append(formatter.quote(colName.toString().replace("`", "")));
		}

		return sb.toString();
	}

	/**
	 * Renders a column access expression.
	 *
	 * @param expression The expression to render.
	 * @return A SQL string of the expression.
	 */
	@Override
	public String renderColumn(ColumnRef expression) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		QueryMetadata meta = expression.getMetadata();
		if (meta != null)
		{
			if (meta.isQualified())
			{
				sb.append(qualifiedName(meta));
			}
			else
			{
				sb.append(tableRef(new QueryMetadata(null, null, meta.getName(), meta.getAlias())));
			}
		}
		if (sb.length() > 0) sb.append(".");

		// Use the attribute name from the table schema when one is known.
		String tableName = expression.getTableName() != null ? this.statement.getTableName(expression.getTableName()) :
			this.statement.getTableName();

		TableSchema tSchema = tableName == null ? null : attributesByTable.get(tableName.toLowerCase());

		String col = "";
		if (tSchema != null && tSchema.hasColumn(expression.getName()))
		{
			int idx = tSchema.attributeIndex(expression.getName());
			// A non-empty "other:attrName" overrides the schema's attribute name; columns unknown
			// to the schema keep their own name.
			if (!PlatformUtils.isEmpty(tSchema.getColumn(idx).getProperty("other:attrName")))
			{
				col = tSchema.getColumn(idx).getProperty("other:attrName");
			}
			else
			{
				col = tSchema.getColumnName(idx);
			}
		}
		else
		{
			col = expression.getName();
		}

		String name = convertIdentifier(col, dialect());
		sb.append(formatter.quote(name));

		return sb.toString();
	}

	/**
	 * Render a function call.
	 *
	 * @param expression The expression to render.
	 * @return A SQL string of the expression.
	 */
	@Override
	public String renderFunction(FunctionCall expression) throws Exception
	{
		String functionName = expression.getName().toUpperCase();
		if (functionName.equals("JSON_EXTRACT"))
		{
			ExprList<Expression> extractArgs = expression.getArguments();
			// A single argument is emitted as its raw string value with no column prefix; as it is
			// written bare, only an arrow path such as a->b->[2] is taken.
			if (extractArgs.size() == 1)
			{
				String path = extractArgs.get(0).isValue() ? extractArgs.get(0).getValue().asString("") : "";
				if (!path.matches("\\w+(->(\\w+|\\[\\d+\\]))*"))
				{
					throw new ScriptException("InvalidFunction", "Invalid JSONPath specified in JSON_EXTRACT.");
				}
				return path;
			}
			else if (!(extractArgs.get(0) instanceof ColumnRef))
			{
				throw new ScriptException("InvalidFunction", "The first parameter of JSON_EXTRACT($1, $2) must be a column.");
			}

			StringBuilder sb = new StringBuilder();
			sb.append(((ColumnRef) extractArgs.get(0)).getName());

			String jsonPath = extractArgs.get(1).getValue().asString("");
			// The path is written bare, so only names and array indexes are taken.
			if (!jsonPath.matches("\\$(\\.\\w+(\\[\\d+\\])?)+"))
			{
				throw new ScriptException("InvalidFunction", "Invalid JSONPath specified in JSON_EXTRACT.");
			}

			// The "$." prefix is dropped and each segment becomes an arrow step; an array index
			// splits into its own step, so "$.a.b[2]" on column c renders as c->a->b->[2].
			jsonPath = jsonPath.substring(2);
			String[] paths = PlatformUtils.split(jsonPath, ".");

			for (String path : paths)
			{
				sb.append("->");
				int idxArray = path.indexOf('[');
				if (idxArray > 0)
				{
					sb.append(path.substring(0, idxArray));
					sb.append("->");
					sb.append(path.substring(idxArray));
				}
				else
				{
					sb.append(path);
				}
			}

			return sb.toString();
		}
		else if (functionName.equals("DATEDIFF") || functionName.equals("DATEADD"))
		{
			// The DATEDIFF/DATEADD arguments are reversed and the call is renamed before the base
			// writer renders it.
			return super.renderFunction(rewriteDateFunction(expression));
		}
		else if (functionName.equals("EXTRACT"))
		{
			StringBuilder sb = new StringBuilder();
			// EXTRACT takes exactly two arguments and is emitted with them swapped.
			if (expression.getArguments().size() != 2)
			{
				throw new ScriptException("InvalidFunction",
					"Invalid number of parameters for HarperDB " + functionName + " function. Expected number: 2.");
			}

			sb.append(functionName).append("(");
			sb.append(super.renderExpr(expression.getArguments().get(1))).append(",");
			sb.append(super.renderExpr(expression.getArguments().get(0))).append(")");
			return sb.toString();
		}
		else if (functionName.equals("EXPR"))
		{
			StringBuilder sb = new StringBuilder();
			// Arguments are read as operator, left, right and emitted infix as "(left op right)".
			if (expression.getArguments().size() != 3)
			{
				throw new ScriptException("InvalidFunction",
					"Unexpected number of operands and operators for HarperDB operation expression.");
			}

			// The operator is written bare, so only the operators of the driver's SQL are taken.
			String operator = ((Constant) expression.getArguments().get(0)).getValue().asString("");
			if (!operator.equals("!=") && java.util.Arrays.stream(Operator.values()).noneMatch(o -> o.getSql().equalsIgnoreCase(operator)))
			{
				throw new ScriptException("InvalidFunction", "Invalid operator specified for HarperDB operation expression.");
			}

			sb.append("(");
			sb.append(super.renderExpr(expression.getArguments().get(1))).append(" ");
			sb.append(operator).append(" ");
			sb.append(super.renderExpr(expression.getArguments().get(2))).append(")");
			return sb.toString();
		}
		else
		{
			return super.renderFunction(expression);
		}
	}

	private FunctionCall rewriteDateFunction(FunctionCall expression) throws ScriptException
	{
		ExprList<Expression> args = expression.getArguments();
		// The clone is overwritten in reverse order, so the original argument list is left
		// unchanged.
		ExprList<Expression> argsClone = (ExprList<Expression>) args.clone();

		String functionName = expression.getName().toUpperCase();
		FunctionCall newFunc = null;

		if (expression.getName().toUpperCase().equals("DATEADD"))
		{
			if (args.size() != 3)
			{
				throw new ScriptException("InvalidFunction",
					"Invalid number of parameters for HarperDB " + functionName + " function. Expected number: 3.");
			}

			reverseOperands(args, argsClone);
			newFunc = new FunctionCall("DATE_ADD", expression.getAliasName(), argsClone, expression.getOptions());
		}
		else if (functionName.equals("DATEDIFF"))
		{
			if (args.size() != 2 && args.size() != 3)
			{
				throw new ScriptException("InvalidFunction",
					"Invalid number of parameters for HarperDB " + functionName + " function. Expected number: 2 or 3.");
			}

			reverseOperands(args, argsClone);
			newFunc = new FunctionCall("DATE_DIFF", expression.getAliasName(), argsClone, expression.getOptions());
		}

		// Only reached for DATEADD or DATEDIFF; any other name would yield null.
		return newFunc;
	}

	private void reverseOperands(ExprList<Expression> args,
		ExprList<Expression> argsClone)
	{
		for (int idx = 0; idx < args.size(); idx++)
		{
			// Writes args[i] to the mirrored slot, so (a, b, c) becomes (c, b, a).
			argsClone.set((argsClone.size() - 1) - idx, args.get(idx));
		}
	}

	@Override
	public String renderColumnList(ExprList<NamedItem> columns) throws Exception
	{
		return renderColumns(columns, false);
	}

	@Override
	public String renderAssignmentList(ExprList<NamedItem> columns) throws Exception
	{
		return renderColumns(columns, true);
	}

	private String renderColumns(ExprList<NamedItem> columns, boolean asAssignment) throws
		Exception
	{
		StringBuilder sb = new StringBuilder();

		if (columns != null)
		{
			Hashtable groupFilter = new Hashtable();
			ArrayList groupFilterColumns = new ArrayList();
			Item row = null;

			for (NamedItem col : columns)
			{
				String text = renderProjection(col);
				Object value = null;

				// Flattened attributes are not sent as plain values; each rebuilds the JSON
				// document they came from.
				if (flattenEnabled)
				{
					String tableName = col.getTableName() != null ? this.statement.getTableName(col.getTableName()) :
						this.statement.getTableName();
					TableSchema tSchema = tableName == null ? null : this.attributesByTable.get(tableName.toLowerCase());

					int idx = -1;
					if (tSchema != null && tSchema.hasColumn(col.getName()))
					{
						idx = tSchema.attributeIndex(col.getName());
					}

					if (idx >= 0 && PlatformUtils.toBoolean(tSchema.getColumn(idx).getProperty("other:isflattened"), false))
					{
						// For an update the current row is fetched once, unflattened, so
						// attributes not being assigned keep their stored JSON; anything other
						// than exactly one matching record fails the update.
						if (asAssignment && row == null)
						{
							row = this.executor.newEmptyItem();
							PlatformUtils.copySettings(this.executor.getOptions(), row, false);
							ConnectionSettings.applyConnectionProperties(executor, row);
							// The SQL goes into the request body through JsonBuilder, which escapes it.
							JsonBuilder request = new JsonBuilder();
							request.set("/json/operation", "sql", JsonTypes.STRING);
							request.set("/json/sql", "SELECT * FROM " + tableRef(this.statement.getTableRef())
								+ (statement.getWhere() == null ? "" : " WHERE " + renderExpr(statement.getWhere())), JsonTypes.STRING);
							row.setValue("requestdata", request.toString());
							row.setValue("FlattenArrays", "0");
							row.setValue("FlattenObjects", "False");

							Item[] res = this.executor.call(new HarperDbJsonRequestHandler(), row, (Item) null);
							if (res.length == 1)
							{
								row = res[0];
							}
							else
							{
								throw new ScriptException("InvalidStatement",
									"Unable to retrieve the update record to properly update flattened objects and arrays.");
							}
						}

						// build the json path to set: the xpath, /json/a/b or a/b, both name a.b
						// of the document
						String jsonPath = tSchema.getColumn(idx).getProperty("other:xpath");
						if (!jsonPath.startsWith("/"))
						{
							jsonPath = "/" + jsonPath;
						}

						JsonBuilder json = null;
						// Several flattened columns rendering to the same text share one
						// JsonBuilder, so all their paths are set into a single document.
						if (groupFilter.containsKey(text))
						{
							json = (JsonBuilder) groupFilter.get(text);
						}
						else
						{
							json = new JsonBuilder();
							json.setIndent(false);
							json.setAutoCreate(true);

							if (row != null)
							{
								String attrName = tSchema.getColumn(idx).getProperty("other:attrName");
								if (!PlatformUtils.isEmpty(attrName))
								{
									String rawData = row.getValue(attrName);
									if (!PlatformUtils.isEmpty(rawData))
									{
										// The stored raw JSON is loaded first so the path set
										// below only replaces the value at that path.
										json.set("/" + attrName, rawData, JsonTypes.RAW);
									}
								}
							}
						}

						TypedValue scalar = col.getValueExpression().getValue();
						json.set(jsonPath, scalar.asString(""), scalar.getType().toJsonType());

						value = json;
					}
				}

				this.statement.getTableName(col.getTableName());
				if (value == null)
					value = renderExpr(col.getValueExpression());

				// Order is taken from the first occurrence, while a later duplicate replaces the
				// stored value.
				if (!groupFilter.containsKey(text))
					groupFilterColumns.add(text);

				groupFilter.put(text, value);
			}

			// combine the rendered columns and values
			for (Object textObj : groupFilterColumns)
			{
				String text = (String) textObj;
				if (sb.length() > 0)
				{
					sb.append(", ");
				}

				if (asAssignment)
				{
					sb.append(text);
				}

				Object value = groupFilter.get(text);
				if (value instanceof JsonBuilder)
				{
					if (asAssignment)
					{
						sb.append(" = ");
					}

					sb.append(this.quoteString(((JsonBuilder) value).toString()));
				}
				else if (asAssignment)
				{
					// In assignments a blank value emits only the column text, without " = ".
					if (!PlatformUtils.isEmpty((String) value))
					{
						sb.append(" = ").append((String) value);
					}
				}
				else
				{
					sb.append((String) value);
				}
			}
		}

		return sb.toString();
	}

	@Override
	public String renderLiteral(Constant expression)
	{
		// Numeric literals go through renderValueExpr unless the formatter is in formatted mode.
		if (!expression.isNumeric() || formatter.isFormatted())
		{
			TypedValue value = expression.getValue();
			if (value.getValue() == null || value.getType() == ValueType.NULL)
			{
				return "NULL";
			}

			if (value.getType() == ValueType.DATETIME)
			{
				return this.quoteString(value.asString(""));
			}
			else if (value.getType() == ValueType.STRING)
			{
				return this.quoteString(value.asString(""));
			}
			return value.asString("");
		}

		return renderValueExpr(expression);
	}

	/**
	 * Wraps in single quotes, doubling quotes: it's becomes 'it''s'. A backslash stays as it is.
	 */
	private String quoteString(String text)
	{
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++)
		{
			char next = text.charAt(i);
			if (next == '\'')
			{
				sb.append('\'');
			}
			sb.append(next);
		}
		sb.append("'");
		return sb.toString();
	}
}
