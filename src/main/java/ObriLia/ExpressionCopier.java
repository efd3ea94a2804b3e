/*
 * Copies column references. Each copy gets a fresh clone of the source metadata when one was
 * supplied, or else the original column's metadata.
 */
package ObriLia;

class ExpressionCopier extends ExpressionTransformer {
  private QueryMetadata source;

  protected ExpressionCopier(QueryMetadata source) {
    this.source = source;
  }

  @Override
  protected Expression copyExpression(ColumnRef column) throws Exception {
    ColumnRef c = column;
    QueryMetadata m = (source != null) ?
        source.clone() : column.getMetadata();

    // Wildcards are checked first so that they stay wildcards rather than becoming named columns.
    if (c instanceof Wildcard) {
      return new Wildcard(m);

    } else {
      return (c.hasAlias()) ? new ColumnRef(m, c.getName(), c.getAlias() ) :
           new ColumnRef(m, c.getName());
    }
  }
}
