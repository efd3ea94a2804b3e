/*
 * Holds procedures as rows of four strings, kept in the order add is called. Each getter reads one
 * row by zero-based index, with catalog, schema, name and description at positions 0 to 3.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Procedures, each with its catalog, schema, name and description.
 */
public class ProcedureList {
  private final List<String[]> procedures = new ArrayList<String[]>();

  public void add(String catalog, String schema, String name, String description) {
    procedures.add(new String[] {catalog, schema, name, description});
  }

  public int size() {
    return procedures.size();
  }

  /**
   * An index outside 0 to size() - 1 makes the list's get throw IndexOutOfBoundsException.
   */
  public String getCatalogName(int i) {
    return procedures.get(i)[0];
  }

  public String getSchemaName(int i) {
    return procedures.get(i)[1];
  }

  public String getName(int i) {
    return procedures.get(i)[2];
  }

  public String getDescription(int i) {
    return procedures.get(i)[3];
  }
}
