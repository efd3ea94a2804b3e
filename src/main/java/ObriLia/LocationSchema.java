package ObriLia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The tables and procedures that the script files in Location define, found through the
 * connection's MetadataCatalog. A table file (.rsd) is listed under the schema its rsb:info names,
 * with the columns of its attr elements (xs:type, key, readonly, required, desc, other:*), and a
 * SELECT of it reads the HarperDB table the info names (schema, title). A procedure file (.rsb) runs
 * by EXEC with the call's parameters as its inputs; the items it pushes are the result.
 */
final class LocationSchema {
  /**
   * Each pair maps an attr attribute to the SYSTABLECOLUMNS column it fills, such as xs:type to
   * DataTypeName.
   */
  private static final String[][] COLUMN = {{"name", "ColumnName"}, {"xs:type", "DataTypeName"}, {"key", "IsKey"},
      {"readonly", "IsReadOnly"}, {"required", "Required"}, {"desc", "Description"}};

  private LocationSchema() {
  }

  /** The tables of Location (schemaname, tablename) in the schema given, or in all when it is empty. */
  static List<ResultItemData> tables(DriverConnection connection, String schema) throws ScriptException {
    List<ResultItemData> tables = new ArrayList<ResultItemData>();
    try {
      for (Item file : connection.getMetadataCatalog().listItems()) {
        String name = file.getValue("rsb:filename");
        // Only .rsd files are tables, matched in any case; a file whose first item is not its info
        // gives null and is skipped.
        List<Item> info = PlatformUtils.endsWith(name, ".rsd", true) ? info(connection, name) : null;
        String tableSchema = info == null ? null : info.get(0).getValue("schema");
        // An empty schema lists every table. A table whose info names no schema is listed only
        // then, since equalsIgnoreCase(null) is false.
        if (info != null && (PlatformUtils.isEmpty(schema) || schema.equalsIgnoreCase(tableSchema))) {
          ResultItemData table = new ResultItemData();
          table.setValue("schemaname", tableSchema);
          // Drops the four-character extension: "orders.rsd" gives "orders".
          table.setValue("tablename", name.substring(0, name.length() - 4));
          tables.add(table);
        }
      }
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("Location", PlatformUtils.getMessage(e), e);
    }
    return tables;
  }

  /** The columns of the Location table, as SYSTABLECOLUMNS gives them; null when Location has no such table. */
  static List<ResultItemData> columns(DriverConnection connection, String schema, String table) throws ScriptException {
    List<Item> info = table(connection, schema, table);
    if (info == null) {
      return null;
    }
    List<ResultItemData> columns = new ArrayList<ResultItemData>();
    for (Item attr : info) {
      // Only attr items are columns; the info item itself and the input and output items are
      // skipped.
      if ("attr".equals(attr.getName())) {
        ResultItemData column = new ResultItemData();
        for (String[] names : COLUMN) {
          column.setValue(names[1], attr.getValue(names[0]));
        }
        column.setValue("TableName", table);
        // Extra attributes are copied under their own names, such as other:xyz.
        for (String name : attr.getNames()) {
          if (name.startsWith("other:")) {
            column.setValue(name, attr.getValue(name));
          }
        }
        columns.add(column);
      }
    }
    return columns;
  }

  /**
   * Points each FROM table of the SELECT that is a Location table at the HarperDB table it reads,
   * aliased with its own name; a table named so already stays as it is.
   */
  static void map(DriverConnection connection, QueryTree tree) throws ScriptException {
    // A statement that is not a SELECT has no tables, so nothing is mapped.
    ExprList<QueryMetadata> tables = tree.getSqlNode() instanceof SelectNode ? ((SelectNode) tree.getSqlNode()).getTables() : new ExprList<QueryMetadata>();
    for (int i = 0; i < tables.size(); i++) {
      QueryMetadata table = tables.get(i);
      // Subqueries are left alone; only named tables are looked up in Location.
      List<Item> info = table.isSubquery() ? null : table(connection, table.getSchema(), table.getName());
      if (info != null) {
        // The Location name, or the alias already given, becomes the alias, so columns qualified
        // with it still resolve against the HarperDB table.
        tables.set(i, new QueryMetadata(null, info.get(0).getValue("schema"), info.get(0).getValue("title"),
            table.hasAlias() ? table.getAlias() : table.getName()));
      }
    }
  }

  /** Runs the Location procedure with the input; the items it pushed, or null when Location has no such procedure. */
  static Vector runProcedure(DriverConnection connection, String name, ResultItemData input) throws ScriptException {
    MetadataCatalog catalog = connection.getMetadataCatalog();
    // Procedures are only looked up as .rsb files; a missing file gives null rather than an error.
    ObjectLocation location = catalog.resolveObject(name + ".rsb", MetadataCatalog.FLAG_FILE_SYSTEM);
    if (location == null) {
      return null;
    }
    StatementRequest request = new StatementRequest(null);
    Hashtable<String, Object> parameters = request.getParameters();
    // Every input value becomes a script parameter under the same name.
    for (String parameter : input.getNames()) {
      parameters.put(parameter, input.getValue(parameter));
    }
    ResultCollector results = new ResultCollector();
    catalog.runObject(catalog.createRequest(request, results), location);
    Vector items = new Vector();
    for (Item item : results.getResults()) {
      // The collector's items are unwrapped to their data for the caller.
      items.add(((ItemWrapper) item).getData());
    }
    return items;
  }

  /** The info items of the Location table of that name (in the schema given, if any), or null. */
  private static List<Item> table(DriverConnection connection, String schema, String table) throws ScriptException {
    // A null table name never matches a file.
    List<Item> info = table == null ? null : info(connection, table + ".rsd");
    // && binds tighter than ||: null when the file is missing, or when a schema is given and the
    // info names another. An empty schema matches any.
    return info == null || !PlatformUtils.isEmpty(schema) && !schema.equalsIgnoreCase(info.get(0).getValue("schema")) ? null : info;
  }

  /** The items the file's rsb:info gives (itself first, then its attr, input and output elements), or null without the file. */
  private static List<Item> info(DriverConnection connection, String file) throws ScriptException {
    MetadataCatalog catalog = connection.getMetadataCatalog();
    ObjectLocation location = catalog.resolveObject(file, MetadataCatalog.FLAG_FILE_SYSTEM);
    try {
      List<Item> info = location == null ? null : catalog.listItems(location);
      // An empty file, or one that does not start with rsb:info, counts as no Location object.
      return info == null || info.isEmpty() || !"info".equals(info.get(0).getName()) ? null : info;
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("Location", PlatformUtils.getMessage(e), e);
    }
  }
}
