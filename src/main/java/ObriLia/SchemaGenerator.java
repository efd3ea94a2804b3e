package ObriLia;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Looks up a table and its columns through the metadata procedures (SYSTABLES, SYSTABLECOLUMNS)
 * and writes the table's schema file: an XML script whose info block lists the table's columns
 * (name, type, key, flags and where a flattened column comes from), followed by the table's
 * settings and the ops that serve each method.
 *
 * <pre>
 * &lt;rsb:script xmlns:rsb="..." xmlns:xs="..." xmlns:other="..."&gt;
 *   &lt;rsb:info title="dog" desc="..." catalog="HarperDB" schema="dev" type="TABLE"&gt;
 *     &lt;attr name="id" xs:type="int" key="true" readonly="false" required="false" desc="..." /&gt;
 *   &lt;/rsb:info&gt;
 *   &lt;rsb:set attr="name" value="value" /&gt;
 *   &lt;rsb:script method="GET"&gt;&lt;rsb:call op="getOp" /&gt;&lt;/rsb:script&gt;
 * &lt;/rsb:script&gt;
 * </pre>
 */
public class SchemaGenerator {
  private static final String[] METHODS = {"GET", "POST", "MERGE", "DELETE", "GETDELETED"};
  /** The column properties (from TableColumnsHandler) written as other: attributes. */
  private static final String[] OTHER = {"other:attrName", "other:xpath", "other:isflattened"};

  private SchemaGenerator() {
  }

  /**
   * The named table of the schema (of any schema when none is given); its catalog is the given one
   * or the connection's. When no table matches, null, or a ScriptException when required is set.
   * Names match exactly unless ignoreCase is set.
   */
  public static TableInfo getTable(DriverConnection connection, String catalog, String schema, String table,
      boolean required, boolean ignoreCase) throws ScriptException {
    if (PlatformUtils.isEmpty(table)) {
      throw new ScriptException("CreateSchema", "The TableName input is required.");
    }
    ResultItemData input = new ResultItemData();
    if (!PlatformUtils.isEmpty(schema)) {
      input.setValue("schema", schema);
    }
    for (Object o : run(connection, new SysTablesProcedure(), input)) {
      ResultItemData item = (ResultItemData) o;
      String name = item.getValue("tablename");
      String in = item.getValue("schemaname");
      if ((ignoreCase ? table.equalsIgnoreCase(name) : table.equals(name))
          && (PlatformUtils.isEmpty(schema) || (ignoreCase ? schema.equalsIgnoreCase(in) : schema.equals(in)))) {
        Map<String, String> properties = new HashMap<String, String>();
        for (String n : item.getNames()) {
          properties.put(n, item.getValue(n));
        }
        try {
          catalog = PlatformUtils.isEmpty(catalog) ? connection.getCatalog() : catalog;
        } catch (SQLException e) {
          throw new ScriptException("CreateSchema", e.getMessage(), e);
        }
        return new TableInfo(catalog, in, name, "TABLE", null, properties, null);
      }
    }
    if (required) {
      throw new ScriptException("CreateSchema", "The table " + (PlatformUtils.isEmpty(schema) ? "" : schema + ".") + table + " does not exist.");
    }
    return null;
  }

  /**
   * The columns of the table, in the order SYSTABLECOLUMNS lists them; without a schema, the one
   * holding the table. Each column keeps DataTypeName, Description, IsReadOnly, Required and the
   * other: properties as its properties.
   */
  public static ColumnInfo[] getColumns(DriverConnection connection, String catalog, String schema, String table)
      throws ScriptException {
    if (PlatformUtils.isEmpty(schema)) {
      schema = getTable(connection, catalog, null, table, true, false).getSchema();
    }
    ResultItemData input = new ResultItemData();
    input.setValue("schema", schema);
    input.setValue("tablename", table);
    Vector items = run(connection, new SysTableColumnsProcedure(), input);
    ColumnInfo[] columns = new ColumnInfo[items.size()];
    for (int i = 0; i < columns.length; i++) {
      ResultItemData item = (ResultItemData) items.get(i);
      columns[i] = new ColumnInfo(item.getValue("ColumnName"), DriverDatabaseMetaData.sqlType(item.getValue("DataTypeName")), 2000);
      columns[i].setTable(schema, table);
      columns[i].setKey("true".equalsIgnoreCase(item.getValue("IsKey")));
      for (String name : new String[] {"DataTypeName", "Description", "IsReadOnly", "Required"}) {
        columns[i].setProperty(name, item.getValue(name));
      }
      for (String name : OTHER) {
        columns[i].setProperty(name, item.getValue(name));
      }
    }
    return columns;
  }

  /**
   * The schema file's text. The settings become rsb:set lines; each op name that is given becomes
   * the script of its method (GET, POST, MERGE, DELETE, GETDELETED). With simplify, column names
   * keep only letters, digits and underscores (others become "_"), and a renamed column keeps its
   * own name as other:attrName.
   */
  public static String generateSchema(TableInfo table, ColumnInfo[] columns, Item settings, String getOp, String postOp,
      String mergeOp, String deleteOp, String getDeletedOp, boolean simplify) {
    StringBuilder out = new StringBuilder();
    out.append("<rsb:script xmlns:rsb=\"http://www.quillon.example/ns?RsbOps/v2/\"")
        .append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
        .append(" xmlns:other=\"http://www.quillon.example/ns?RsbOps/v2/other\">\n");
    out.append("  <rsb:info title=").append(quote(table.getName()));
    out.append(" desc=").append(quote(PlatformUtils.valueOrDefault(table.getRemarks(), "The " + table.getName() + " table.")));
    attribute(out, "catalog", table.getCatalog());
    attribute(out, "schema", table.getSchema());
    attribute(out, "type", table.getType());
    out.append(">\n");
    for (ColumnInfo column : columns) {
      String name = column.getName();
      String attrName = column.getProperty("other:attrName");
      if (simplify) {
        String simple = name.replaceAll("[^A-Za-z0-9_]", "_");
        if (!simple.equals(name) && attrName == null) {
          attrName = name;
        }
        name = simple;
      }
      out.append("    <attr name=").append(quote(name));
      attribute(out, "xs:type", PlatformUtils.valueOrDefault(column.getProperty("DataTypeName"), "string"));
      attribute(out, "key", String.valueOf(column.isKey()));
      attribute(out, "readonly", PlatformUtils.valueOrDefault(column.getProperty("IsReadOnly"), "false"));
      attribute(out, "required", PlatformUtils.valueOrDefault(column.getProperty("Required"), "false"));
      attribute(out, "desc", column.getProperty("Description"));
      attribute(out, "other:attrName", attrName);
      for (int i = 1; i < OTHER.length; i++) {
        attribute(out, OTHER[i], column.getProperty(OTHER[i]));
      }
      out.append(" />\n");
    }
    out.append("  </rsb:info>\n");
    if (settings != null) {
      for (String name : settings.getNames()) {
        out.append("  <rsb:set attr=").append(quote(name)).append(" value=").append(quote(settings.getValue(name))).append(" />\n");
      }
    }
    String[] ops = {getOp, postOp, mergeOp, deleteOp, getDeletedOp};
    for (int i = 0; i < ops.length; i++) {
      if (!PlatformUtils.isEmpty(ops[i])) {
        out.append("  <rsb:script method=\"").append(METHODS[i]).append("\">\n");
        out.append("    <rsb:call op=").append(quote(ops[i])).append(" />\n");
        out.append("  </rsb:script>\n");
      }
    }
    out.append("</rsb:script>\n");
    return out.toString();
  }

  private static void attribute(StringBuilder out, String name, String value) {
    if (value != null) {
      out.append(' ').append(name).append('=').append(quote(value));
    }
  }

  private static String quote(String value) {
    return "\"" + PlatformUtils.valueOrDefault(value, "").replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;").replace("\"", "&quot;") + "\"";
  }

  /** Runs the procedure on the connection; its SQL error goes back to the op as a ScriptException. */
  private static Vector run(DriverConnection connection, ItemKey procedure, ResultItemData input) throws ScriptException {
    try {
      return connection.run(procedure, input);
    } catch (SQLException e) {
      if (e.getCause() instanceof ScriptException) {
        throw (ScriptException) e.getCause();
      }
      throw new ScriptException("CreateSchema", e.getMessage(), e);
    }
  }
}
