package ObriLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the system tables (sys_*): their columns, and the rows they read from the session's
 * metadata and settings when initialized.
 */
public abstract class SystemTable {
  protected SessionContext session;
  private final List<String[]> rows = new ArrayList<String[]>();
  private ColumnInfo[] columns;

  public void setSession(SessionContext session) {
    this.session = session;
  }

  /** Reads the table's rows. */
  public void initialize() throws Exception {
    String[] spec = getColumnSpec().split(",");
    columns = new ColumnInfo[spec.length];
    for (int i = 0; i < spec.length; i++) {
      String[] part = spec[i].split(":");
      // A part without ":type" is VARCHAR, and every column gets size 2000. "DataType:4" gives
      // Types.INTEGER (4), and ":16" gives BOOLEAN.
      columns[i] = new ColumnInfo(part[0], part.length > 1 ? Integer.parseInt(part[1]) : Types.VARCHAR, 2000);
    }
    // load runs once the columns are set, so a subclass adding rows finds the table's shape in
    // place.
    load();
  }

  /** The columns: "Name" (VARCHAR) or "Name:type" with a java.sql.Types code, comma-separated. */
  protected abstract String getColumnSpec();

  protected abstract void load() throws Exception;

  /** Adds a row, a value a column; values are kept as text. */
  protected void add(Object... values) {
    String[] row = new String[values.length];
    for (int i = 0; i < row.length; i++) {
      // A null stays null rather than becoming "null"; true becomes "true".
      row[i] = values[i] == null ? null : values[i].toString();
    }
    rows.add(row);
  }

  /** The table's rows. */
  public QueryResult open() {
    // The row list is copied, so rows added later do not reach a result already opened.
    return new DriverStatement.Rows(columns, new ArrayList<String[]>(rows));
  }

  /** The catalog every table belongs to. */
  protected String catalog() {
    return HarperDbDriverInfo.getInfo("Datasource");
  }
}
