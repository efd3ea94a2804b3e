package ObriLia;

/**
 * Relational mode: the meta query runs in the local database, on the asys_* tables the system
 * tables are written to: each sys_ table name becomes its asys_ table's.
 */
class RelationalMetaQueryProcessor implements MetaQueryProcessor {
  RelationalMetaQueryProcessor(SessionContext context) {
  }

  @Override
  public String process(String query) {
    // Case-insensitive and only at a word start: SYS_Tables becomes asys_Tables, but mysys_x is
    // left as it is.
    return query.replaceAll("(?i)\\bsys_(\\w+)", "asys_$1");
  }
}
