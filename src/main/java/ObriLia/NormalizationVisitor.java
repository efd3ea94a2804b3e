package ObriLia;

import java.util.List;

/**
 * <p>Working with SelectNode objects, normalize any expression found in the column list.
 */
class NormalizationVisitor extends BaseVisitor
{
  /**
   * <p>Creates an instance of NormalizationVisitor.
   *
   * @param v The parent visitor.
   * @param g2 A List where any exception that is generated will be added.
   */
  public NormalizationVisitor(BaseVisitor v, List<Exception> g2)
  {
    super(v, g2);
  }

  /**
   * <p>Working with SelectNode objects, normalize any expression found in the column list.
   *
   * @param node The parsed data structure that is traversed.
   * @param g PushContext object to hold key context information.
   *
   * @throws Exception Thrown if an exception occurs during the visiting process.
   */
  @Override
  public void visit(SqlNode node, Context g) throws Exception
  {
    // Only query nodes are handled.
    if (!(node instanceof QueryNode))
    {
      return;
    }
    // A union is handled by recursing into each side, so nested unions are normalized at every
    // level.
    if (node instanceof UnionNode)
    { // Process both sides of the union
      visit(((UnionNode)node).getTop(), g);
      visit(((UnionNode)node).getBottom(), g);
      return;
    }
    // Run the contextual analysis before normalizing the columns.
    SelectNode ts = (SelectNode)node;
    // Context analysis must run before the column loop, because the normalization rules below
    // inspect the analyzed expressions.
    ts.accept(new ContextAnalysisVisitor(this, this.errors, g));
    ExprList es = ts.getColumns();

    boolean tt = false;

    for (int ix = 0; ix < es.size(); ix++)
    {
      Expression _e = (Expression)es.get(ix);

      // Wrapped columns are unwrapped first, and the result is then checked again by the rule
      // below. A column can therefore be normalized twice in one pass.
      if (_e.isWrapped())
      {
        _e = normalizeExpression(_e);
        es.set(ix, _e);
        tt = true;
      }
      if (NormalizationRules.requiresNormalization(_e))
      {
        if (NormalizationRules.supportsNormalization(_e) == true)
        {
          es.set(ix, normalizeExpression(_e));
          tt = true;
        }
        else
        {
          // One unsupported column aborts the whole statement. Columns already replaced earlier in
          // the loop stay replaced in es.
          throw ErrorFactory.create("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[] { ts.toString() });
        }
      }
    }
    // Did any of the columns change?
    if (tt)
    {
      // Replace the column list with the modified one.
      ts.setColumns(es);
    }
  }
  /**
   * Creates an equivalent expression in normal form.
   * 
   * @param _e the expression to normalize
   * @return The normalized expression.
  **/
  private static Expression normalizeExpression(Expression _e) throws Exception
  {
    Expression original = _e;
    Expression norm;
    // Recursion strips every wrapping layer down to the innermost expression, then combines
    // constraints on the way back out.
    if (_e.isWrapped())
    {
      // Unwrap the nested expression
      norm = normalizeExpression(_e.getWrapped());
    }
    else
    {
      // Copy the expression without its constraint set and wrapped expression
    	norm = new ExpressionTransformer().copy(_e);
    }
    if (NormalizationRules.supportsNormalization(_e))
    {
      // Collect the constraint set and its nested constraint sets
      ExprList cs = new ExprList();
      if (_e.hasConstraintSet())
      {
        cs.add(_e.getConstraintSet());
        // The top constraint set comes first and its nested sets follow, so combine applies them
        // outermost first.
        ConstraintUtils.addNested(cs, _e.getConstraintSet().getExpression());
      }

      // Combine each constraint set into the normalized expression
      for (int j = 0; j < cs.size(); j++)
      {
        JoinClause ccs = (JoinClause)cs.get(j);
        Expression e = ccs.getExpression();
        while (e.isWrapped()) e = e.getWrapped(); // unwrap nested expressions
        Expression expr = new ExpressionTransformer().copy(e);
        norm = ExpressionBuilder.combine(norm, expr, ccs.getOperator(), ccs.getJoinType(), ccs.isNegated(), ccs.getCondition());
      }
    }
    else
    {
      // This path assumes _e has a constraint set; a null one throws here.
      JoinClause ccs = _e.getConstraintSet();
      norm = ExpressionBuilder.combine(norm, ccs.getExpression(), ccs.getOperator(), ccs.getJoinType(), ccs.isNegated(), ccs.getCondition());
    }
    return norm;
  }



}
