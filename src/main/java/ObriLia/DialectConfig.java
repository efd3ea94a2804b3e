package ObriLia;

/** The settings of a SQL dialect: the syntax flags its writer takes (standard SQL's by default). */
public class DialectConfig {
  /**
   * Public and mutable: DialectPreset sets it directly on a new config.
   */
  public int flags = SqlDialect.STANDARD;
}
