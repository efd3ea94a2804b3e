package ObriLia;

/**
 * The SYSSCHEMAS procedure: pushes one item per schema (BaseSchemaName), listed by
 * SchemaTablesList from describe_all.
 */
public class SysSchemasProcedure implements ItemKey {
  @Override
  public String getLabel() {
    return "SysSchemas";
  }

  @Override
  public void execute(ScriptCaller request) throws ScriptException {
    Item input = ItemFactory.create();
    input.copyFrom(request.getInputItem());
    // The operation is set on a copy, so the caller's input item keeps its own values.
    input.setValue("operation", "schemas");
    SysTablesProcedure.pushListed(request, input);
  }
}
