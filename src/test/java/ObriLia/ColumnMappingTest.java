/*
 * Checks three mapping parts. ResultLoader keeps rows loaded from a result and finds one whose
 * values match a given row under the comparator's collation. TableColumnResolver picks a column by
 * table, then by name or alias, ignoring case. ParameterMapping lines a statement's columns up
 * with a table's columns and rejects an INSERT-style column that the table lacks.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Rows loaded for local matching, and the parts that map names and columns, called as their code shows. */
class ColumnMappingTest {
  /**
   * The first column is INTEGER and every other column is VARCHAR of size 255, so loaded strings
   * in the first column are read as numbers.
   */
  private static ColumnInfo[] columns(String... names) {
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      columns[i] = new ColumnInfo(names[i], i == 0 ? Types.INTEGER : Types.VARCHAR, 255);
    }
    return columns;
  }

  /**
   * Strings become VARCHAR values and everything else INTEGER, each carrying the comparator used
   * when rows are matched.
   */
  private static ChainedPredicate row(Comparator2 comparator, Object... values) {
    ChainedPredicate row = new ChainedPredicate();
    for (Object value : values) {
      row.add(new TypedValue(value, value instanceof String ? Types.VARCHAR : Types.INTEGER, comparator));
    }
    return row;
  }

  @Test
  void resultLoaderFindsALoadedRowByItsValuesUnderTheCollation() throws Exception {
    // A case-insensitive order lets an upper-cased string match the loaded one.
    Comparator2 comparator = new Comparator2(null, String.CASE_INSENSITIVE_ORDER);
    ResultLoader loader = new ResultLoader(comparator);
    loader.loadRows(new DriverStatement.Rows(columns("id", "name"), List.of(new String[] {"1", "Penny"}, new String[] {"2", "Kato"})), comparator);
    // 2.0 matches the loaded "2" by numeric value, and the name matches ignoring case. Row 2
    // paired with row 1's name fails, and so does a row with fewer values than the loaded columns.
    assertTrue(loader.hasKey(row(comparator, 2.0, "KATO")));
    assertFalse(loader.hasKey(row(comparator, 2, "Penny")));
    assertFalse(loader.hasKey(row(comparator, 1)));
  }

  @Test
  void tableColumnResolverFindsColumnsByTableThenNameOrAlias() throws Exception {
    ColumnInfo[] columns = columns("id", "name", "cnt", "name");
    for (int i = 0; i < columns.length; i++) {
      // The first three columns belong to table a and the last, a second "name", to table b, so
      // the same name resolves differently per table.
      columns[i].setTable(null, i < 3 ? "a" : "b");
    }
    columns[2].setAlias("total");
    TableColumnResolver resolver = new TableColumnResolver(columns);
    assertEquals(columns[3], resolver.resolve(new QueryMetadata("b"), new ColumnRef("name")));
    // The qualifier "A" and the name "NAME" still find table a's column, so both compare ignoring
    // case, and the qualifier overrides the query's table b.
    assertEquals(columns[1], resolver.resolve(new QueryMetadata("b"), new ColumnRef(new QueryMetadata("A"), "NAME")));
    SelectNode s = (SelectNode) SqlParser.parse("SELECT COUNT(*) AS total FROM a").getSqlNode();
    // The select item "COUNT(*) AS total" resolves through the alias set on column 2.
    assertEquals(columns[2], resolver.resolve(new QueryMetadata("a"), s.getColumns().get(0)));
    // An unknown table gives null rather than an exception.
    assertEquals(null, resolver.resolve(new QueryMetadata("c"), new ColumnRef("id")));
  }

  @Test
  void parameterMappingMapsAnInsertsColumnsToTheTables() throws Exception {
    ColumnList table = new ColumnList();
    table.addAll(List.of(columns("id", "name")));
    ParameterMapping m = new ParameterMapping(new EmptyNameResolver(), SqlParser.parse("INSERT INTO s.t (Name, id) VALUES (?, ?)"), table, null);
    // names keep the statement's spelling, keys are lower-cased, and columns follow the
    // statement's order, not the table's.
    assertEquals(List.of("Name", "id"), List.of(m.names));
    assertEquals(List.of("name", "id"), List.of(m.keys));
    assertEquals(List.of(table.get(1), table.get(0)), List.of(m.columns));
    assertEquals(-1, m.types[0]);
    // For an UPDATE of a column the table lacks, this five-argument form leaves a null column
    // instead of throwing.
    ParameterMapping direct = new ParameterMapping(new EmptyNameResolver(), SqlParser.parse("UPDATE t SET age = 1"), null, table, true);
    assertEquals(null, direct.columns[0]);
    // The four-argument form rejects the unknown column of an UPSERT with this message.
    ScriptException e = assertThrows(ScriptException.class,
        () -> new ParameterMapping(new EmptyNameResolver(), SqlParser.parse("UPSERT INTO t (age) VALUES (1)"), table, null));
    assertEquals("Invalid column name: age.", e.getMessage());
  }
}
