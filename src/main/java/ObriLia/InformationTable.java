/*
 * Fills sys_information with one row, taking each value from HarperDbDriverInfo.
 */
package ObriLia;

/**
 * The system table sys_information: what the driver tells of itself.
 */
class InformationTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Product,Version,Datasource,NodeId,HelpURL,License,Location,Environment,DataSyncVersion,DataSyncCategory";
  }

  @Override
  protected void load() throws Exception {
    String[] names = getColumnSpec().split(",");
    Object[] values = new Object[names.length];
    // Each column's value is looked up by its own name from the spec, so values follow the column
    // order.
    for (int i = 0; i < names.length; i++) {
      values[i] = HarperDbDriverInfo.getInfo(names[i]);
    }
    add(values);
  }
}
