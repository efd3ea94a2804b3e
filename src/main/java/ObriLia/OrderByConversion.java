package ObriLia;

/**
 * The pipeline stage for ORDER BY. HarperDB sorts the rows of a statement it takes whole; the
 * ORDER BY, LIMIT and OFFSET of a UNION, which the stages behind this one run in parts, apply here
 * to the merged rows. Table schemas and the cursor sink come from the next stage.
 */
public class OrderByConversion extends MetadataProviderWrapper {
  public OrderByConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }

  @Override
  public QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException {
    QueryNode query = cursor.getRequest().getQuery().getSelect();
    // Anything but a UNION that has its own ORDER BY, LIMIT or OFFSET goes to the next stage
    // unchanged.
    if (!(query instanceof UnionNode) || (query.getOrderBy().isEmpty() && query.getLimit() == null && query.getOffset() == null)) {
      return super.run(cursor, params, flags);
    }
    UnionNode union = (UnionNode) query;
    // The parts are the same union built without its ORDER BY, LIMIT and OFFSET. The next stage
    // runs them, and the outer SELECT * over them sorts and pages the merged rows here.
    UnionNode parts = new UnionNode(union.getTop(), union.getBottom(), union.getOperator());
    SelectNode whole = new SelectNode();
    whole.getColumns().add(new Wildcard());
    whole.addTable(new QueryMetadata(parts, null));
    whole.setOrderBy(union.getOrderBy());
    whole.setLimit(union.getLimit());
    whole.setOffset(union.getOffset());
    SelectExecutor local = new SelectExecutor();
    local.setContext(new SessionContext(connection));
    local.query = new QueryTree(null, whole, null);
    return local.execute(super.run(prepare(new StatementRequest(new QueryTree(parts))), params, flags));
  }
}
