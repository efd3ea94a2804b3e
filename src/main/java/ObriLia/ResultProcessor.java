package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the rows of a cached query from the rows read: each JSON function of the select list is
 * computed by the mapper's Function on the row read, any other item is the value read under its
 * name (a column under its alias), or else evaluated on the row.
 */
public class ResultProcessor {
  private final DriverConnection connection;
  private final QueryResult source;
  private QueryResult result;

  public ResultProcessor(DriverConnection connection, QueryResult source) {
    this.connection = connection;
    this.source = source;
  }

  /** Computes the select list's rows, held in memory; closes the rows read when asked to. */
  public ResultProcessor process(FunctionMapperBase mapper, ResultMapping mapping, QueryNode select, boolean close) throws Exception {
    ColumnInfo[] read = mapping.getReadColumns();
    List<Function> functions = new ArrayList<Function>();
    for (NamedItem item : select.getColumns()) {
      // -1 means the alias is not among the columns read, so the item must be computed.
      int index = source.indexOf(item.getAliasName());
      // JSON functions are always computed, even when a column of the same name was read; other
      // items read the value by index.
      functions.add(JsonSourceNode.isJsonFunction(item) || index < 0 ? mapper.mapExpression((Expression) item)
          : row -> row.getValue(index));
    }
    List<String[]> rows = new ArrayList<String[]>();
    ExecutionContext engine = connection.getEngine();
    while (source.next()) {
      String[] values = new String[read.length];
      for (int i = 0; i < values.length; i++) {
        // A column with no value in this row is null, not empty text.
        values[i] = source.hasValue(i) ? source.getValue(i) : null;
      }
      ScanRow row = new ScanRow(engine, read, values);
      String[] out = new String[functions.size()];
      for (int i = 0; i < out.length; i++) {
        ExprValue value = functions.get(i).evaluate(row);
        // A NULL result stays null rather than becoming the text "null".
        out[i] = value.isNull() ? null : String.valueOf(value.getValue());
      }
      rows.add(out);
    }
    // Every row is read before closing, so the result no longer needs the source.
    if (close) {
      source.close();
    }
    // The rows are given the mapping's result columns, not the columns read.
    result = new DriverStatement.Rows(mapping.getColumns(), rows);
    return this;
  }

  public QueryResult getResult() {
    return result;
  }
}
