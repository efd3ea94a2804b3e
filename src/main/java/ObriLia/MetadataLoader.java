package ObriLia;

/**
 * Loads the columns of a table through the connection's data provider.
 */
final class MetadataLoader {
  private MetadataLoader() {
  }

  /** The columns of the schema's table (HarperDB has no catalogs). */
  static ColumnList loadColumns(DriverConnection connection, String catalog, String schema, String table) throws ScriptException {
    ColumnList columns = new ColumnList();
    try {
      // ScriptExceptions pass through unchanged; any other failure is wrapped under the
      // HarperDBTableColumns source.
      columns.addAll(java.util.Arrays.asList(connection.getProvider().getColumns(catalog, schema, table)));
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("HarperDBTableColumns", PlatformUtils.getMessage(e), e);
    }
    return columns;
  }
}
