package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Rows loaded for local matching, and the parts that map names and columns, called as their code shows. */
class ColumnMappingTest {
  private static ColumnInfo[] columns(String... names) {
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      columns[i] = new ColumnInfo(names[i], i == 0 ? Types.INTEGER : Types.VARCHAR, 255);
    }
    return columns;
  }

  private static ChainedPredicate row(Comparator2 comparator, Object... values) {
    ChainedPredicate row = new ChainedPredicate();
    for (Object value : values) {
      row.add(new TypedValue(value, value instanceof String ? Types.VARCHAR : Types.INTEGER, comparator));
    }
    return row;
  }

  @Test
  void resultLoaderFindsALoadedRowByItsValuesUnderTheCollation() throws Exception {
    Comparator2 comparator = new Comparator2(null, String.CASE_INSENSITIVE_ORDER);
    ResultLoader loader = new ResultLoader(comparator);
    loader.loadRows(new DriverStatement.Rows(columns("id", "name"), List.of(new String[] {"1", "Penny"}, new String[] {"2", "Kato"})), comparator);
    assertTrue(loader.hasKey(row(comparator, 2.0, "KATO")));
    assertFalse(loader.hasKey(row(comparator, 2, "Penny")));
    assertFalse(loader.hasKey(row(comparator, 1)));
  }
}
