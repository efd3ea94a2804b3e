/*
 * SQL dialect named Oracle, configured from the ORACLE preset; cloning builds a fresh preset
 * instance instead of copying fields.
 */
package ObriLia;

/**
 * Oracle dialect
 */
class OracleDialect extends SqlDialect {
  public OracleDialect() {
    super(new DialectConfig());
    applySettings(DialectPreset.ORACLE.getSettings());
  }

  @Override
  public String getName() {
    return "Oracle";
  }

  @Override
  public SqlDialect newInstance() {
    return new OracleDialect();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return newInstance();
  }
}
