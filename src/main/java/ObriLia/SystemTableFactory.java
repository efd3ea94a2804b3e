/*
 * Builds the in-memory system table that matches a requested table name, then binds it to the
 * caller's session and prepares it. Each name is tested in a fixed order, and the first match
 * decides the table class. A name with no match raises an error instead of returning null, so
 * callers always receive a ready table.
 */
package ObriLia;

class SystemTableFactory
{
  public SystemTableFactory()
  {
  }

  /**
   * Only tableName and session affect the result; the returned table is new on every call.
   */
  public SystemTable createTable(String catalog
      , String schema
      , String tableName
      , SessionContext session
      )
      throws Exception
  {
    SystemTable table;

    // Names are compared with PlatformUtils.areEqual, one branch per table.
    // "sys_connection_properties" and "sys_connection_props" both produce a
    // ConnectionPropertiesTable, so either spelling works. The final else throws a ScriptException
    // whose message contains the requested name, with an empty first argument.
    if (PlatformUtils.areEqual("sys_catalogs", tableName))
      table = new CatalogsTable();
    else if (PlatformUtils.areEqual("sys_schemas", tableName))
      table = new SchemasTable();
    else if (PlatformUtils.areEqual("sys_tables", tableName))
      table = new TablesTable();
    else if (PlatformUtils.areEqual("sys_procedures", tableName))
      table = new ProceduresTable();
    else if (PlatformUtils.areEqual("sys_tablecolumns", tableName))
      table = new TableColumnsTable();
    else if (PlatformUtils.areEqual("sys_keycolumns", tableName))
      table = new KeyColumnsTable();
    else if (PlatformUtils.areEqual("sys_primarykeys", tableName))
      table = new PrimaryKeysTable();
    else if (PlatformUtils.areEqual("sys_foreignkeys", tableName))
      table = new ForeignKeysTable();
    else if (PlatformUtils.areEqual("sys_procedureparameters", tableName))
      table = new ProcedureParametersTable();
    else if (PlatformUtils.areEqual("sys_indexes", tableName))
      table = new IndexesTable();
    else if (PlatformUtils.areEqual("sys_connection_properties", tableName) || PlatformUtils.areEqual("sys_connection_props", tableName))
      table = new ConnectionPropertiesTable();
    else if (PlatformUtils.areEqual("sys_tableTypes", tableName))
      table = new TableTypesTable();
    else if (PlatformUtils.areEqual("sys_sqlinfo", tableName))
      table = new SqlInfoTable();
    else if (PlatformUtils.areEqual("sys_querystats", tableName))
      table = new QueryStatsTable();
    else if (PlatformUtils.areEqual("sys_syncstatus", tableName))
      table = new SyncStatusTable();
    else if (PlatformUtils.areEqual("sys_identity", tableName))
      table = new IdentityTable();
    else if (PlatformUtils.areEqual("sys_options", tableName))
      table = new OptionsTable();
    else if (PlatformUtils.areEqual("sys_information", tableName))
      table = new InformationTable();
    else if (PlatformUtils.areEqual("sys_schema_files", tableName))
      table = new SchemaFilesTable();
    else if (PlatformUtils.areEqual("sys_connection_hierarchy", tableName))
      table = new ConnectionHierarchyTable();
    else
      throw new ScriptException("", ErrorFactory.formatMessage("The table [{0}] does not exist.", new Object[]{tableName}));

    // The session is set before initialize runs, so that initialization can use it; calling them
    // in the other order would initialize a table that has no session yet.
    table.setSession(session);
    table.initialize();
    return table;
  }
}
