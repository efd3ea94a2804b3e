package ObriLia;

/**
 * The SYSTABLECOLUMNS procedure: pushes one item per column of the table that the "schema" and
 * "tablename" inputs name, found by TableColumnsHandler; the flatten and row scan inputs default
 * to the connection's settings.
 */
public class SysTableColumnsProcedure implements ItemKey {
  private static final String[] OPTIONS = {"flattenobjects", "flattenarrays", "rowscandepth", "typedetectionscheme"};

  @Override
  public String getLabel() {
    return "SysTableColumns";
  }

  @Override
  public void execute(ScriptCaller request) throws ScriptException {
    Item input = ItemFactory.create();
    input.copyFrom(request.getInputItem());
    for (String name : OPTIONS) {
      if (PlatformUtils.isEmpty(input.getValue(name)) && !PlatformUtils.isEmpty(request.getOptions().getValue(name))) {
        input.setValue(name, request.getOptions().getValue(name));
      }
    }
    request.call(new TableColumnsHandler(), input, item -> {
      request.getOutputItem().copyFrom(item);
      request.pushRecord();
    });
  }
}
