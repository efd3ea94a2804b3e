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
    pushListed(request, input);
  }

  /** Runs SchemaTablesList and pushes its items, less the one holding the raw describe_all reply. */
  static void pushListed(ScriptCaller request, Item input) throws ScriptException {
    request.call(new SchemaTablesList(), input, item -> {
      if (item.getValue("describeallresponsedata") == null) {
        request.getOutputItem().copyFrom(item);
        request.pushRecord();
      }
    });
  }
}
