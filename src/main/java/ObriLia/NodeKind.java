package ObriLia;

/**
 * The kinds of select item a visitor may look for.
 */
public enum NodeKind {
  /** An item computed by an expression that has no alias, such as COUNT(*) or a + 1. */
  AnonymousAlias;

  public boolean matches(NamedItem item) {
    // A column is shown under its own name, so only non-column items without an alias match.
    return !(item instanceof ColumnRef) && !item.hasAlias();
  }
}
