package ObriLia;

/**
 * Connection settings read as numbers, by their property names: ParallelLevel (the worker threads
 * that read pages) and PageBufferMaxPages (the pages a page buffer holds).
 */
public enum SettingKey {
  /**
   * Each constant's name is its property name, so renaming a constant changes which setting is
   * read.
   */
  ParallelLevel,
  PageBufferMaxPages
}
