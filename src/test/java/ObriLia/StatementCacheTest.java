/*
 * Checks that StatementCache.createEntry assigns an id that is not the number passed in, and that
 * the returned Record holds its owner, the owner's parameters as constraints, and its columns.
 * removeEntry then drops the entry, so looking up its id returns null.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class StatementCacheTest {
  @Test
  void anEntryIsKeptByItsIdWithItsOwnersParameterAndColumnDefinitions() throws Exception {
    ColumnInfo name = new ColumnInfo("name", java.sql.Types.VARCHAR, 50);
    name.setTable("dev", "dog");
    RecordOwner owner = new RecordOwner() {
      public ColumnInfo[] getParameters() {
        return new ColumnInfo[] {new ColumnInfo("id", java.sql.Types.INTEGER, 0)};
      }

      public ColumnInfo[] getColumns() {
        return new ColumnInfo[] {name};
      }
    };
    StatementCache cache = new StatementCache();
    cache.createEntry(33, "first", owner);
    Record entry = cache.createEntry(33, "second", owner);
    // Both calls pass 33, yet the second entry gets id 2, so ids do not come from the first
    // argument.
    assertEquals(2, entry.id);
    assertSame(entry, cache.getEntry(2));
    assertSame(owner, entry.owner);
    // The owner's parameter definitions end up as constraints and its column definitions as
    // columns.
    assertEquals("id", entry.constraints[0].getName());
    assertEquals("name", entry.columns[0].getName());
    assertEquals(1, entry.values.length);
    cache.removeEntry(2);
    assertNull(cache.getEntry(2));
  }
}
