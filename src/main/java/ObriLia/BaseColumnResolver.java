package ObriLia;

/**
 * Base of a resolver that finds the column a select item of a table stands for.
 */
public abstract class BaseColumnResolver {
  /** The column of the item (the table is the one it is read from when it names none), or null. */
  public abstract ColumnInfo resolve(QueryMetadata metadata, NamedItem source) throws Exception;
}
