/*
 * Abstract scalar subquery expression that runs its subquery through an enclosing ParentExpr and
 * keeps the result in cachedValue. Subclasses supply isValidResult and readValue, which
 * evaluateSubquery calls on the open cursor, and createCopy, which copyExpr uses. To the
 * expression tree it is an opaque leaf: it has no children, and replace does nothing.
 */
package ObriLia;

import java.util.List;

/**
 * Scalar subquery expression. Its value is cached, and the cache is reset before each evaluation
 * only when the subquery is correlated.
 */
public abstract class ScalarSubquery extends ColumnSetBase
{
	private Subquery query;
	private ParentExpr parent;
	private Comparator2 comparator;
	private ExprValue cachedValue;
	private String alias;
	private boolean correlated;
	private boolean outer;
	
	ScalarSubquery(Subquery query, String alias, Condition preScan, boolean outer, boolean correlated, ParentExpr parentExpr, Comparator2 comparator)
	{
		super(query, preScan, alias, alias);
		this.query = query;
		// Starts at the parent of parentExpr and follows getNext until a ParentExpr is found. An
		// exception stops the walk, and when nothing is found, parentExpr itself is used.
		SwitchListener node = parentExpr.getParent();
		try {
			// walk up to the nearest enclosing ParentExpr
			while (node != null && !(node instanceof ParentExpr)) {
				node = node.getNext();
			}
		} catch (Exception e) {
		}
		this.parent = node == null ? parentExpr : (ParentExpr)node;
		this.comparator = comparator;
		this.alias = alias;
		this.correlated = correlated;
		this.outer = outer;
	}
	
	protected abstract ValueExpr createCopy(Subquery query, String alias, Condition preScan, boolean outer, ParentExpr parent, Comparator2 comparator);
	
	protected abstract boolean isValidResult(QueryResult rs)
		throws Exception;
	
	protected abstract ExprValue readValue(QueryResult rs)
		throws Exception;
	
	protected ColumnInfo createColumn(int index, int type)
	{
		// Every column is named by the alias and has size 2000.
		return new ColumnInfo("", "", getSourceName(), getSourceName(), alias, alias, alias, type, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}

	protected ColumnInfo buildColumn(int index, int type)
		throws Exception
	{
		// The type argument is ignored, and the column is always requested with type 12.
		return createColumn(index, 12);
	}
	
	protected TableSchema collectColumns(QueryNode q, ColumnList accumulator)
	{
		ExprList<NamedItem> columns = q.getColumns();
		for (NamedItem column : columns) {
			// Adds one column per subquery output, named by its alias, with type 12 and size 2000.
			// Null is returned, so evaluateSubquery passes a null schema to execute.
			ColumnInfo item = new ColumnInfo(column.getAliasName(), 12, 2000);
			accumulator.add(item);
		}
		return null;
	}

	protected Comparator2 getComparator()
	{
		return comparator;
	}
	
	protected ExprValue evaluateSubquery()
		throws Exception
	{
		// A non-null cache skips the query; evaluate clears the cache first for correlated
		// subqueries.
		if (cachedValue != null) {
			return cachedValue;
		}
		ColumnList columns = new ColumnList();
		TableSchema metadata = buildColumnSet(columns);
		QueryResult cursor = null;
		try {
			QueryNode sq = query.getQuery();
			if (QueryLog.enabled) {
				QueryLog.log("*** Executing correlated or scalar sub-query *** ->\n\t" + sq);
			}
			// Plans the subquery through the parent using the comparator's factory, then opens a
			// cursor on that plan with the collected columns.
			Cursor plan = parent.execute(comparator.getFactory(), new QueryTree(sq), metadata);
			cursor = parent.execute(plan, columns, 0, false);
			// When the subclass rejects the result, an exception quoting the subquery's SQL is
			// raised, and the cache stays unchanged.
			if (!validate(cursor)) {
				String text = SqlDialect.getInstance().toSql(sq);
				throw new Exception("Sub-query is wrong or not supported: " + text);
			}
			ExprValue value = readResult(cursor);
			cachedValue = value;
			return value;
		} finally {
			// The cursor is closed both on success and on failure.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public int getDataType()
	{
		// Returns -99 until the subquery has produced a value.
		return cachedValue != null ? cachedValue.getDataType() : -99;
	}
	
	@Override
	public boolean isOuter()
	{
		return getCondition() != null && getCondition().isOuter() || outer;
	}
	
	@Override
	public void replace(Expression from, Expression to)
	{
	}
	
	@Override
	public List<Expression> getChildren()
	{
		return null;
	}
	
	@Override
	public boolean isLeaf()
	{
		return true;
	}
	
	@Override
	public int compare(ExprValue to, Comparator2 c)
	{
		try {
			// Returns 0 only for another ScalarSubquery with the same id. Every other case,
			// including an exception, gives -1, so this compare carries no ordering.
			return (to instanceof ScalarSubquery)
				&& getId() == ((ScalarSubquery)to).getId() ? 0 : -1;
		} catch (Exception e) {
			return -1;
		}
	}
	
	@Override
	public void prepare(ExecutionContext session)
		throws Exception
	{
	}
	
	@Override
	public ExprValue evaluate(ScanRow row)
		throws Exception
	{
		// The cache is cleared for correlated subqueries, so they re-run on every row, while
		// non-correlated ones keep their first result.
		if (correlated) {
			cachedValue = null;
		}
		return evaluateSubquery();
	}
	
	@Override
	public ExprValue getValue(ScanRow row)
		throws Exception
	{
		return evaluate(row);
	}
	
	@Override
	protected ValueExpr copyExpr()
		throws Exception
	{
		return createCopy(query, alias, getCondition(), outer, parent, comparator);
	}
	
	@Override
	public ColumnInfo getColumnInfo(int index, int type)
	{
		ColumnInfo column = null;
		try {
			column = buildColumn(index, type);
		} catch (Exception e) {
		}
		// Falls back to a type 12 column when buildColumn throws or returns null.
		return column == null ? createColumn(index, 12) : column;
	}
	
	private TableSchema buildColumnSet(ColumnList columns)
		throws Exception
	{
		try {
			return collectColumns(query.getQuery(), columns);
		} catch (Exception e) {
			throw e;
		}
	}
	
	private boolean validate(QueryResult cursor)
		throws Exception
	{
		try {
			return isValidResult(cursor);
		} catch (Exception e) {
			throw e;
		}
	}
	
	private ExprValue readResult(QueryResult cursor)
		throws Exception
	{
		try {
			return readValue(cursor);
		} catch (Exception e) {
			throw e;
		}
	}
}
