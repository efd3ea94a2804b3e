package ObriLia;

/**
 * The system table sys_schema_files: the schema files (.rsd, .rsb) in the Location folder.
 */
class SchemaFilesTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "FileName";
  }

  @Override
  protected void load() throws Exception {
    String location = session.getProperty("Location");
    java.io.File[] files = PlatformUtils.isEmpty(location) ? null : new java.io.File(location).listFiles((dir, name) -> name.matches("(?i).*\\.rs[db]"));
    for (java.io.File file : files == null ? new java.io.File[0] : files) {
      add(file.getName());
    }
  }
}
