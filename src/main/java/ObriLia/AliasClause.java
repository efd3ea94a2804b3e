package ObriLia;

/**
 * An alias put on a table of a query as it goes down to a provider: the table the qualifier names
 * (the query's first table when it is null) is given the alias. The kind tells what is aliased.
 */
public class AliasClause {
  private int kind;
  private String qualifier;
  private String alias;

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setQualifier(String qualifier) {
    this.qualifier = qualifier;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /**
   * Only the first matching table gets the alias. Names match without regard to case, and when no
   * table matches nothing changes.
   */
  public void applyTo(QueryTree tree) {
    for (QueryMetadata table : tree.getSelect().getTableRefs()) {
      if (qualifier == null || qualifier.equalsIgnoreCase(table.getName())) {
        table.setAlias(alias);
        return;
      }
    }
  }
}
