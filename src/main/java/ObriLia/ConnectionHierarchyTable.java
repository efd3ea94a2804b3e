package ObriLia;

/**
 * The system table sys_connection_hierarchy: the categories of the connection properties, each property under its category.
 */
class ConnectionHierarchyTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Name,Parent";
  }

  @Override
  protected void load() throws Exception {
    java.util.Set<String> categories = new java.util.LinkedHashSet<String>();
    for (PropertyDescriptor p : HarperDbDriverInfo.getConnectionProperties().getDescriptors()) {
      // Each category gets one row, before its first property, with a null Parent; each property
      // row names its category as Parent.
      if (categories.add(p.getCategory())) {
        add(p.getCategory(), null);
      }
      add(p.getName(), p.getCategory());
    }
  }
}
