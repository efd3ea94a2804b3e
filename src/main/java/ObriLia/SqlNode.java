package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement of the tree: a query (SELECT, UNION), a write (INSERT, UPDATE, DELETE, UPSERT) or a
 * procedure call. Its toString() is its SQL text in standard SQL.
 */
public abstract class SqlNode implements Scope {
  /** The statement's first or target table, or null. */
  public QueryMetadata getTableRef() {
    return null;
  }

  /** The name of getTableRef(), or null. */
  public String getTableName() {
    QueryMetadata table = getTableRef();
    return table == null ? null : table.getName();
  }

  /**
   * The name of the table a column qualifier stands for: the table whose alias, else whose name,
   * is the qualifier; the qualifier itself when no table matches; getTableName() for null.
   */
  public String getTableName(String qualifier) {
    if (qualifier == null) {
      return getTableName();
    }
    List<QueryMetadata> tables = getTableRefs();
    for (QueryMetadata table : tables) {
      // An alias match beats a name match, and a table with no name, such as a derived table, is
      // skipped even when its alias matches. In FROM a AS b, b AS c, the qualifier b means a.
      if (qualifier.equalsIgnoreCase(table.getAlias()) && table.getName() != null) {
        return table.getName();
      }
    }
    // Names are compared without regard to case.
    for (QueryMetadata table : tables) {
      if (qualifier.equalsIgnoreCase(table.getName())) {
        return table.getName();
      }
    }
    // An unknown qualifier comes back unchanged, not as null.
    return qualifier;
  }

  /** Every table the statement reads or writes. */
  protected List<QueryMetadata> getTableRefs() {
    List<QueryMetadata> tables = new ArrayList<QueryMetadata>();
    if (getTableRef() != null) {
      tables.add(getTableRef());
    }
    return tables;
  }

  /** The select items, or the columns an INSERT, UPSERT or UPDATE writes. */
  public ExprList<NamedItem> getColumns() {
    return new ExprList<NamedItem>();
  }

  /** The WHERE condition, or null. */
  public Expression getWhere() {
    return null;
  }

  @Override
  public String toString() {
    try {
      // Uses the shared standard dialect, so its formatted setting applies here.
      return SqlDialect.getInstance().toSql(this);
    } catch (Exception e) {
      // When the node cannot be written, the class's simple name is returned in place of the
      // exception.
      return getClass().getSimpleName();
    }
  }

  /** Lets the visitor visit the node in the visitor's context. */
  public void accept(BaseVisitor visitor) throws Exception {
    visitor.visit(this, visitor.context);
  }
}
