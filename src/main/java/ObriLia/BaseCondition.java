package ObriLia;

import java.sql.Types;

/**
 * Base of a condition the driver evaluates on a row over one child condition, such as NOT: the
 * child's truth value goes through evaluate(ExprValue), a value of another type through
 * evaluateFallback(ExprValue).
 */
public abstract class BaseCondition implements Condition, Negatable {
  private final String name;
  private final Condition child;
  private ExprSource operand;
  /**
   * Boolean unless a subclass sets another type.
   */
  private int resultType = Types.BOOLEAN;

  protected BaseCondition(String name, Condition child) {
    this.name = name;
    this.child = child;
  }

  @Override
  public Operator getOperator() {
    // The name must spell an Operator constant, or valueOf throws.
    return Operator.valueOf(name);
  }

  public Condition getChild() {
    return child;
  }

  protected void setOperand(ExprSource operand) {
    this.operand = operand;
  }

  public Condition getOperand() {
    return operand;
  }

  @Override
  public int getResultType() {
    return resultType;
  }

  protected void setResultType(int resultType) {
    this.resultType = resultType;
  }

  /** Readies the condition to run in the context. */
  public void prepare(ExecutionContext ctx) throws ScriptException {
  }

  public boolean isUnary() {
    return false;
  }

  public boolean isNegated() {
    return false;
  }

  public boolean hasConstraint() {
    return false;
  }

  public String getConstraintName() {
    return null;
  }

  /** The join whose condition this is, or null. */
  public JoinClause getConstraints() {
    return null;
  }

  @Override
  public Condition getRelation() {
    return child;
  }

  @Override
  public JoinClause getJoinCondition() {
    return getConstraints();
  }

  /** The condition's truth value on the row. */
  public ExprValue evaluate(ScanRow row) throws ScriptException {
    // The child must be an Expression for the row to evaluate it.
    ExprValue v = row.evaluate((Expression) child);
    // A null child value goes to evaluate(ExprValue) as well, so every subclass must handle null.
    // Only a non-null value of another type reaches the fallback.
    return v.isNull() || v.getDataType() == Types.BOOLEAN ? evaluate(v) : evaluateFallback(v);
  }

  protected abstract ExprValue evaluate(ExprValue v);

  /** The truth value for a child value that is not a truth value. */
  protected ExprValue evaluateFallback(ExprValue v) {
    throw new ScriptException("SQL", "The condition " + name + " takes a truth value, not '" + v.getValue() + "'.");
  }
}
