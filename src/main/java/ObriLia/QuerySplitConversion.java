package ObriLia;

/**
 * The pipeline stage that splits a query HarperDB's SQL does not take into parts run separately:
 * a UNION runs each side and merges their rows (UnionPlan); a SELECT from a subquery runs the
 * subquery, then the outer SELECT on its rows in the driver. Other statements pass on to the next
 * stage unchanged; table schemas and the cursor sink come from the next stage.
 */
public class QuerySplitConversion extends MetadataProviderWrapper {
  public QuerySplitConversion(DriverConnection connection, SwitchListener next) {
    super(connection, next);
  }

  @Override
  public QueryResult run(Cursor cursor) throws ScriptException {
    QueryTree tree = cursor.getRequest().getQuery();
    QueryNode query = tree.getSelect();
    if (query instanceof UnionNode) {
      try {
        UnionPlan plan = new UnionPlan(this, new ProviderMetadata(new HarperDbSourceEvaluator()), (UnionNode) query, new QueryOptions(), new AbortFlag());
        return plan.run(connection.getEngine(), null, connection.getFetchType());
      } catch (ScriptException e) {
        throw e;
      } catch (Exception e) {
        throw new ScriptException("UnionPlan", e.getMessage(), e);
      }
    }
    if (query instanceof SelectNode && ((SelectNode) query).getTables().size() == 1 && ((SelectNode) query).getJoins().isEmpty()
        && query.getTableRef().isSubquery()) {
      QueryResult rows = runPart(query.getTableRef().getQuery());
      SelectExecutor local = new SelectExecutor();
      local.setContext(connection.getEngine());
      local.query = tree;
      return local.execute(rows);
    }
    return super.run(cursor);
  }

  /** Runs a part of the statement through this stage, which splits it further where it needs to. */
  QueryResult runPart(QueryNode part) throws ScriptException {
    return run(prepare(new StatementRequest(new QueryTree(null, part, null))));
  }
}
