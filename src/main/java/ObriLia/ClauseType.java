package ObriLia;

/**
 * The part of a SELECT a rewriter is in.
 */
public enum ClauseType {
  /**
   * Listed in the order the clauses are written in a SELECT.
   */
  COLUMNS,
  JOIN,
  WHERE,
  GROUP_BY,
  HAVING,
  ORDER_BY
}
