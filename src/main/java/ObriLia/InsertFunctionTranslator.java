package ObriLia;

/**
 * This class will transform the following functions into supported ones:
 *  Input:
 *     INSERT(original, position, length, new_string)
 *  Output:
 *     CONCAT(SUBSTRING(original, 1, position - 1), new_string, SUBSTRING(original, position + length))
 */
class InsertFunctionTranslator extends BaseFunctionRule implements FunctionRule
{
  private static final String INSERT_OPERATOR = "INSERT";

  /**
   * Performs the appropriate translation of the incoming expression to the outgoing expression
   * if needed.
   * @param e The potentially unsupported syntax expression to be translated using the dialect if
   * needed.
   */
  @Override
  public Expression rewrite(Expression e) throws Exception
  {
    FunctionCall fc = (FunctionCall)e;
    ExprList p = fc.getArguments();
    // Only the four-argument form is rewritten; other arities are returned unchanged.
    if (p.size() == 4)
    {
      Expression strExpr = (Expression)p.get(0);
      Expression pos = (Expression)p.get(1);
      Expression len = (Expression)p.get(2);
      Expression newStrExpr = (Expression)p.get(3);
			
      ExprList left = new ExprList(3);
      left.add(strExpr);
      left.add(new Constant(ValueType.NUMBER, "1"));			
      // The left part keeps position-1 characters. For INSERT('abcdef',3,2,'XY'), this is
      // SUBSTRING(s,1,2) = 'ab'.
      left.add(new BinaryExpression(Operator.MINUS, pos , new Constant(ValueType.NUMBER, "1")));
      FunctionCall leftFunc = new FunctionCall("SUBSTRING", left);

      ExprList right = new ExprList(2);
      // strExpr is the same object in both SUBSTRING calls, so the rewritten tree shares this
      // node.
      right.add(strExpr);
      // The right part starts at position+length: 3+2 gives 'ef', so the result is 'abXYef'.
      right.add(new BinaryExpression(Operator.PLUS,pos, len));
      FunctionCall rightFunc = new FunctionCall("SUBSTRING", right);

      ExprList con = new ExprList(3);
      con.add(leftFunc);
      con.add(newStrExpr);
      con.add(rightFunc);

      return rewriteCall("CONCAT", con, (FunctionCall)e);
    }
    // If number of params greater or less than 4.
    return e;
  }

  /**
   * This method determines if the specified expression can be used by this translator.
   * @param e The potentially unsupported syntax expression to be translated using the dialect if
   * needed.
   */
  @Override
  public boolean isApplicable(Expression e)
  {
    return isFunction(INSERT_OPERATOR, e);
  }
    
}
