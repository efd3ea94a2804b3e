package ObriLia;

/**
 * Copies column references, giving them metadata taken from the source when one is set.
 */
class ExpressionCopier extends ExpressionTransformer {
  private QueryMetadata source;

  protected ExpressionCopier(QueryMetadata source) {
    this.source = source;
  }

  @Override
  protected ExprNode copyExpression(ColumnReference column) throws Exception {
    ColumnReference c = column;
    // With a source, every copy gets its own metadata copy instead of sharing the column's.
    QueryMetadata m = (source != null) ?
        new QueryMetadata(source.copy()) : column.getMetadata();

    if (c instanceof StarReference) {
      return new StarReference(m);

    } else {
      return (c.hasAlias()) ? new ColumnReference(m, c.getName(), c.getAlias() ) :
           new ColumnReference(m, c.getName());
    }
  }
}
