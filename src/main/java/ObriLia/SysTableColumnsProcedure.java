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
      // A value the caller gave wins. An empty input takes the connection's setting, and only when
      // that setting is not empty itself.
      if (PlatformUtils.isEmpty(input.getValue(name)) && !PlatformUtils.isEmpty(request.getOptions().getValue(name))) {
        input.setValue(name, request.getOptions().getValue(name));
      }
    }
    // A table that a schema file in Location defines has the columns the file gives.
    java.util.List<ResultItemData> columns = LocationSchema.columns((DriverConnection) request.getObject("connection"), input.getValue("schema"), input.getValue("tablename"));
    // A null list means no schema file defines the table; the empty list makes this loop run zero
    // times.
    for (ResultItemData column : columns != null ? columns : new java.util.ArrayList<ResultItemData>()) {
      request.getOutputItem().copyFrom(new ItemWrapper(column));
      request.pushRecord();
    }
    // Columns from a schema file replace the server's listing entirely, so TableColumnsHandler is
    // not called.
    if (columns != null) {
      return;
    }
    request.call(new TableColumnsHandler(), input, item -> {
      request.getOutputItem().copyFrom(item);
      request.pushRecord();
    });
  }
}
