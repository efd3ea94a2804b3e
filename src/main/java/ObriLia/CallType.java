package ObriLia;

/**
 * What a job's call reads: the data of a table (a query's rows).
 */
public enum CallType {
  CALL_TABLE_DATA
}
