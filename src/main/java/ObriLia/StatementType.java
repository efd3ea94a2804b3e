package ObriLia;

/**
 * The kind of a parsed statement.
 */
public enum StatementType {
  SELECT,
  INSERT,
  UPDATE,
  DELETE,
  /**
   * StatementRequest.getType reports this as an insert.
   */
  UPSERT,
  /** A procedure call: EXEC, EXECUTE or CALL. */
  EXEC
}
