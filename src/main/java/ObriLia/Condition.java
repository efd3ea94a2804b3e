package ObriLia;

/**
 * An operation read through its operator. It is a predicate (true, false or unknown) when
 * getOperator().isCondition(): a comparison, AND/OR/NOT, IN, LIKE, IS [NOT] NULL or BETWEEN.
 */
public interface Condition {
  Operator getOperator();

  /** True when the operation reads the rows of an outer query. */
  default boolean isOuter() {
    return false;
  }

  /** The java.sql.Types type of the operation's result. */
  default int getResultType() {
    // A predicate is BOOLEAN and any other operation OTHER, unless an implementation overrides
    // this.
    return getOperator().isCondition() ? java.sql.Types.BOOLEAN : java.sql.Types.OTHER;
  }
}
