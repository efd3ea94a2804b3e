package ObriLia;

/**
 * The SYSTABLES procedure: pushes one item per table (schemaname, tablename), of every schema or
 * of the one the "schema" input names, listed by SchemaTablesList from describe_all.
 */
public class SysTablesProcedure implements ItemKey {
  @Override
  public String getLabel() {
    return "SysTables";
  }

  @Override
  public void execute(ScriptCaller request) throws ScriptException {
    Item input = ItemFactory.create();
    input.copyFrom(request.getInputItem());
    input.setValue("operation", "tables");
    // Server tables are pushed first; the returned names keep schema-file tables from repeating
    // them.
    java.util.Set<String> listed = pushListed(request, input);
    // Then the tables the schema files in Location define, those HarperDB lists less.
    for (ResultItemData table : LocationSchema.tables((DriverConnection) request.getObject("connection"), input.getValue("schema"))) {
      // Set.add is false for a schema.table already pushed, so a table that both listings hold
      // appears once. Names compare in lower case, so "S.T" matches "s.t".
      if (listed.add((table.getValue("schemaname") + "." + table.getValue("tablename")).toLowerCase())) {
        request.getOutputItem().copyFrom(new ItemWrapper(table));
        request.pushRecord();
      }
    }
  }

  /**
   * Runs SchemaTablesList and pushes its items, less the one holding the raw describe_all reply;
   * the schema.table names it pushed (lower case).
   */
  static java.util.Set<String> pushListed(ScriptCaller request, Item input) throws ScriptException {
    java.util.Set<String> listed = new java.util.HashSet<String>();
    request.call(new SchemaTablesList(), input, item -> {
      // The item carrying the raw describe_all reply is no table; it is neither pushed nor added
      // to the names.
      if (item.getValue("describeallresponsedata") == null) {
        listed.add((item.getValue("schemaname") + "." + item.getValue("tablename")).toLowerCase());
        request.getOutputItem().copyFrom(item);
        request.pushRecord();
      }
    });
    return listed;
  }
}
