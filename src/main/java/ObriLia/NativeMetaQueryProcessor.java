package ObriLia;

/**
 * Native mode: the meta query runs as it is, on the rows of the system tables.
 */
class NativeMetaQueryProcessor implements MetaQueryProcessor {
  NativeMetaQueryProcessor(SessionContext context) {
  }

  @Override
  public String process(String query) {
    // Returned unchanged, so the system tables are read as they are.
    return query;
  }
}
