package ObriLia;

/** Settings of the dialects of known databases: Oracle pages with OFFSET ... FETCH and writes truth values as 1 and 0. */
public enum DialectPreset {
  ORACLE(0);

  private final int flags;

  DialectPreset(int flags) {
    this.flags = flags;
  }

  public DialectConfig getSettings() {
    DialectConfig settings = new DialectConfig();
    // Each call returns a new config, so changing it leaves the preset unchanged.
    settings.flags = flags;
    return settings;
  }
}
