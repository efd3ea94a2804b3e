/*
 * Writes its function-call expression as SQL through the current dialect's list formatting and
 * reports itself as composite; copy() clones it through the copy constructor.
 */
package ObriLia;

public class ChildListRenderer extends FunctionNode implements SqlWritable {
   public ChildListRenderer(FunctionCall funcCall, Condition cond, QueryMetadata meta) {
      super(funcCall, cond, meta);
   }

   protected ChildListRenderer(ChildListRenderer other) throws Exception {
      super(other);
   }

   @Override
   protected QueryNode copy() throws Exception {
      return new ChildListRenderer(this);
   }

   @Override
   public StringBuilder write(StringBuilder builder) throws Exception {
      SqlDialect dialect = SqlDialect.getInstance();
      // Wraps the single call in an ExprList so that formatList can render it.
      ExprList list = new ExprList();
      list.add((FunctionCall)this.getExpression());
      return builder.append(dialect.formatList(list));
   }

   @Override
   public boolean isComposite() {
      return true;
   }
}
