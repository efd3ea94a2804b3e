/*
 * Fills the procedures system table with one row per procedure the session lists, copying its
 * catalog, schema, name and description.
 */
package ObriLia;

/**
 * The system table sys_procedures: the procedures EXEC runs.
 */
class ProceduresTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,ProcedureName,Description,ProcedureType";
  }

  @Override
  protected void load() throws Exception {
    ProcedureList procedures = session.getProcedures(null, null, null);
    for (int i = 0; i < procedures.size(); i++) {
      // ProcedureType is the fixed text STOREDPROCEDURE for each row.
      add(procedures.getCatalogName(i), procedures.getSchemaName(i), procedures.getName(i), procedures.getDescription(i), "STOREDPROCEDURE");
    }
  }
}
