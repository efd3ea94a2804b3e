package ObriLia;

/** Flags for what SQL a source evaluates itself (the value of DialectOption.SQLCapabilityCriteria). */
public final class SqlCapabilities {
  /** The source evaluates WHERE criteria. */
  public static final int CRITERIA = 1;

  /**
   * Holds constants only; the private constructor keeps the class from being made.
   */
  private SqlCapabilities() {
  }
}
