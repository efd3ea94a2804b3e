package ObriLia;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The table metadata of a connection with CacheMetadata set: a table and its columns are read
 * from the data provider once and answered from the cache after that. The cache is a file
 * (metadata.properties) in the CacheLocation folder when that folder exists, else it lives as
 * long as the connection.
 */
public class MetadataCache {
  private final SwitchListener source;
  private final File file;
  private final Properties store = new Properties();

  public MetadataCache(DriverConnection connection, SwitchListener source) {
    this.source = source;
    String location = connection.getProperty("CacheLocation");
    // A CacheLocation that is not an existing folder keeps the cache in memory only, and nothing
    // is written.
    this.file = PlatformUtils.isEmpty(location) || !new File(location).isDirectory() ? null : new File(location, "metadata.properties");
    if (file != null && file.exists()) {
      try (Reader in = new FileReader(file)) {
        store.load(in);
      } catch (IOException e) {
        // A cache file that cannot be read fails the connection rather than starting empty.
        throw new ScriptException("MetadataCache", "The metadata cache " + file + " could not be read: " + e.getMessage(), e);
      }
    }
  }

  private static String key(String kind, String schema, String table) {
    // ("table", "dbo", "Orders") gives "table.dbo.orders": the table's case is ignored, the
    // schema's is not.
    return kind + "." + schema + "." + table.toLowerCase();
  }

  /** The table, read once; null when the data provider does not have it. */
  public synchronized TableInfo getTable(String catalog, String schema, String table) throws Exception {
    String key = key("table", schema, table);
    // A table the provider lacks stores nothing, so the provider is asked again on every call for
    // it.
    if (!store.containsKey(key)) {
      for (TableInfo info : source.getTables(catalog, schema, null, null)) {
        if (info.getName().equalsIgnoreCase(table)) {
          // Tab-separated schema, name and type; if several names match in different case, the
          // last one listed wins.
          put(key, info.getSchema() + "\t" + info.getName() + "\t" + info.getType());
        }
      }
    }
    String value = store.getProperty(key);
    if (value == null) {
      return null;
    }
    // The -1 limit keeps trailing empty fields, so parts[2] exists even when the type is empty.
    String[] parts = value.split("\t", -1);
    return new TableInfo(catalog, parts[0], parts[1], parts[2], null, null, null);
  }

  /** The table's columns, read once (name, java.sql.Types type, size and key of each). */
  public synchronized ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    String key = key("columns", schema, table);
    if (!store.containsKey(key)) {
      // One line per column, "name\ttype\tsize\tkey\n". A table with no columns stores "", so it
      // is still not read again.
      StringBuilder value = new StringBuilder();
      for (ColumnInfo column : source.getColumns(catalog, schema, table)) {
        value.append(column.getName()).append('\t').append(column.getDataType()).append('\t')
            .append(column.getColumnSize()).append('\t').append(column.isKey()).append('\n');
      }
      put(key, value.toString());
    }
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (String line : store.getProperty(key).split("\n")) {
      // An empty stored value splits into one empty line, which is skipped.
      if (!line.isEmpty()) {
        String[] parts = line.split("\t");
        ColumnInfo column = new ColumnInfo(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        column.setTable(schema, table);
        column.setKey(Boolean.parseBoolean(parts[3]));
        columns.add(column);
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /**
   * The whole store is rewritten to the file on every new entry.
   */
  private void put(String key, String value) throws IOException {
    store.setProperty(key, value);
    if (file != null) {
      try (Writer out = new FileWriter(file)) {
        store.store(out, "Table metadata of the HarperDB driver");
      }
    }
  }
}
