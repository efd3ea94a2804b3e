/*
 * Fills the procedure-parameters system table. For each procedure the session lists, it asks the
 * session for that procedure's parameters by name and adds one row per parameter.
 */
package ObriLia;

/**
 * The system table sys_procedureparameters: the inputs of every procedure.
 */
class ProcedureParametersTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,ProcedureName,ColumnName,Direction:4,DataTypeName,DataType:4,Length:4,NumericPrecision:4,NumericScale:4,IsNullable:16,IsRequired:16,Description,Ordinal:4";
  }

  @Override
  protected void load() throws Exception {
    ProcedureList procedures = session.getProcedures(null, null, null);
    for (int p = 0; p < procedures.size(); p++) {
      // Only the procedure's name is passed on, with null catalog and schema.
      ProcedureParameterList parameters = session.getProcedureParameters(null, null, procedures.getName(p));
      for (int i = 0; i < parameters.size(); i++) {
        // Length is fixed at 2000, and precision and scale at 0. IsNullable is the negation of
        // IsRequired, so a required parameter gives IsNullable false and IsRequired true.
        add(parameters.getCatalogName(i), parameters.getSchemaName(i), parameters.getProcedureName(i), parameters.getParameterName(i),
            parameters.getDirection(i), parameters.getTypeName(i), parameters.getDataType(i), 2000, 0, 0, !parameters.isRequired(i),
            parameters.isRequired(i), parameters.getDescription(i), parameters.getOrdinal(i));
      }
    }
  }
}
