/*
 * Collects a procedure's parameters as rows of name, required flag and description, and answers
 * metadata for each parameter by zero-based index. Catalog, schema and procedure name are set once
 * and shared by every row.
 */
package ObriLia;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a procedure, in order: input parameters of text, with whether each is
 * required and its description.
 */
public class ProcedureParameterList {
  private final String catalog;
  private final String schema;
  private final String procedure;
  private final List<String[]> parameters = new ArrayList<String[]>();

  public ProcedureParameterList(String catalog, String schema, String procedure) {
    this.catalog = catalog;
    this.schema = schema;
    this.procedure = procedure;
  }

  public void add(String name, boolean required, String description) {
    // The flag is stored as the text true or false, and isRequired parses it back.
    parameters.add(new String[] {name, String.valueOf(required), description});
  }

  public int size() {
    return parameters.size();
  }

  public String getParameterName(int i) {
    return parameters.get(i)[0];
  }

  public boolean isRequired(int i) {
    return Boolean.parseBoolean(parameters.get(i)[1]);
  }

  public String getDescription(int i) {
    return parameters.get(i)[2];
  }

  /**
   * Direction, data type and type name ignore the index, so every parameter reports as a VARCHAR
   * input.
   */
  public int getDirection(int i) {
    return DatabaseMetaData.procedureColumnIn;
  }

  /**
   * Ordinals start at 1, so index 0 gives 1 and index 2 gives 3.
   */
  public int getOrdinal(int i) {
    return i + 1;
  }

  public int getDataType(int i) {
    return Types.VARCHAR;
  }

  public String getTypeName(int i) {
    return "VARCHAR";
  }

  public String getCatalogName(int i) {
    return catalog;
  }

  public String getSchemaName(int i) {
    return schema;
  }

  public String getProcedureName(int i) {
    return procedure;
  }
}
