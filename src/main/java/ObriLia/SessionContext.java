package ObriLia;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a statement's session reads: the connection's settings, its metadata (tables, columns,
 * procedures and their parameters) through the connection's data provider, and its engine.
 */
public class SessionContext {
  /**
   * The description runs up to the first quote of either kind.
   */
  private static final Pattern INFO = Pattern.compile("desc=['\"]([^'\"]*)['\"]");
  private static final Pattern TITLE = Pattern.compile("title=['\"](\\w+)['\"]");
  /**
   * The name may be quoted or bare. Group 2 is the rest of the tag up to '>', where desc and
   * required are searched.
   */
  private static final Pattern INPUT = Pattern.compile("<input\\s+name=['\"]?(\\w+)['\"]?([^>]*)>");
  /** Ops the driver runs for its own statements and metadata, not listed as procedures. */
  private static final String INTERNAL = "(?i).*\\.(SYSSCHEMAS|SYSTABLES|SYSTABLECOLUMNS|EXECUTESQL|EXECUTEOPERATION)";

  private final DriverConnection connection;

  public SessionContext(DriverConnection connection) {
    this.connection = connection;
  }

  public DriverConnection getConnection() {
    return connection;
  }

  public ExecutionContext getEngine() throws ScriptException {
    return connection.getEngine();
  }

  /** True: meta queries (of sys_* tables) run natively, on the rows of the driver's own metadata. */
  public boolean isNative() {
    // Always true. SelectExecutor's mode 1 depends on this.
    return true;
  }

  /** The manager of the connection's local database. */
  public CacheManager getManager() {
    return connection.getCacheManager();
  }

  public String getProperty(String name) {
    return connection.getProperty(name);
  }

  public boolean getProperty(String name, boolean defaultValue) {
    return PlatformUtils.toBoolean(connection.getProperty(name), defaultValue);
  }

  public boolean getBooleanProperty(ConnectionProperty property, boolean defaultValue) {
    return getProperty(property.name(), defaultValue);
  }

  /** The schemas of HarperDB the connection browses: all, or those BrowsableSchemas names. */
  public java.util.List<String> getSchemas() throws java.sql.SQLException {
    java.util.List<String> browsable = QueryConversion.names(connection.getProperty("BrowsableSchemas"));
    java.util.List<String> schemas = new java.util.ArrayList<String>();
    for (Object o : connection.run(new SysSchemasProcedure(), new ResultItemData())) {
      String schema = ((ResultItemData) o).getValue("BaseSchemaName");
      // The schema is matched lowercased against the list. An empty list lets every schema
      // through.
      if (browsable.isEmpty() || browsable.contains(schema.toLowerCase())) {
        schemas.add(schema);
      }
    }
    return schemas;
  }

  public TableInfo[] getTables(String catalog, String schema, String table, MetadataOptions options) throws Exception {
    return connection.getProvider().getTables(catalog, schema, table, new String[] {"TABLE"});
  }

  /** HarperDB has no views. */
  public TableInfo[] getViews(String catalog, String schema, String view, MetadataOptions options) throws Exception {
    return connection.getProvider().getTables(catalog, schema, view, new String[] {"VIEW"});
  }

  public ColumnInfo[] getColumns(String catalog, String schema, String table, ColumnOptions options) throws Exception {
    return connection.getProvider().getColumns(catalog, schema, table);
  }

  /**
   * The procedures EXEC runs, whose names match the pattern (all when null): the registered ops but
   * those the driver runs for itself, and the HarperDB operations of DriverStatement.PROCEDURES.
   */
  public ProcedureList getProcedures(String catalog, String schema, String name) throws ScriptException {
    ProcedureList list = new ProcedureList();
    // Names are sorted and compared ignoring case, so two names that differ only in case share one
    // entry.
    for (Map.Entry<String, String> e : procedures().entrySet()) {
      if (DriverDatabaseMetaData.like(e.getKey(), name)) {
        list.add(catalog(), schema, e.getKey(), e.getValue());
      }
    }
    return list;
  }

  /** The inputs of a procedure: those its op's info declares, else its positional parameters. */
  public ProcedureParameterList getProcedureParameters(String catalog, String schema, String procedure) throws ScriptException {
    ProcedureParameterList list = new ProcedureParameterList(catalog(), schema, procedure);
    ItemKey op = op(procedure);
    if (op != null && op.getLabel() != null && op.getLabel().contains("<input")) {
      Matcher input = INPUT.matcher(op.getLabel());
      while (input.find()) {
        Matcher desc = INFO.matcher(input.group(2));
        // required counts when required=true appears in the tag, ignoring case and with or without
        // a quote. For example, <input name="id" required="true" desc="The id"> gives id,
        // required, "The id".
        list.add(input.group(1), input.group(2).matches("(?is).*required=['\"]?true.*"), desc.find() ? desc.group(1) : null);
      }
    } else if (DriverStatement.PROCEDURES.containsKey(procedure.toUpperCase())) {
      for (String name : DriverStatement.PROCEDURES.get(procedure.toUpperCase())) {
        list.add(name, false, null);
      }
    }
    return list;
  }

  private String catalog() {
    return HarperDbDriverInfo.getInfo("Datasource");
  }

  /** Procedure name to description. */
  private Map<String, String> procedures() throws ScriptException {
    Map<String, String> names = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    // These go in first, so a registered op with the same name replaces their description.
    for (String name : new String[] {"CreateHarperSchema", "DropSchema", "CreateTable", "DropTable"}) {
      names.put(name, "The HarperDB operation " + name + ".");
    }
    for (String key : DialectRegistry.classRegistry.keySet()) {
      if (!key.matches(INTERNAL)) {
        // An op is named by its info's title, a plain label, or the last part of its key.
        String label = PlatformUtils.valueOrDefault(op(key).getLabel(), "");
        Matcher desc = INFO.matcher(label);
        Matcher title = TITLE.matcher(label);
        // For example, a key "x.y.GetRows" whose label has no title and is not a single word is
        // named "GetRows".
        String name = title.find() ? title.group(1) : label.matches("\\w+") ? label : key.substring(key.lastIndexOf('.') + 1);
        names.put(name, desc.find() ? desc.group(1) : null);
      }
    }
    return names;
  }

  /** The registered op of the name (or key), or null. */
  private ItemKey op(String name) throws ScriptException {
    for (String key : DialectRegistry.classRegistry.keySet()) {
      // The whole key or its last dotted part matches, ignoring case. The first matching key in
      // registry order wins, and each call creates a new operation.
      if (key.equalsIgnoreCase(name) || key.toUpperCase().endsWith("." + name.toUpperCase())) {
        return getEngine().createOperation(key);
      }
    }
    return null;
  }
}
