package ObriLia;

/**
 * The system table sys_connection_props: the connection properties of the property table, with the connection's values; sensitive values are masked.
 */
class ConnectionPropertiesTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Name,ShortDescription,Type,Default,Values,Value,Required:16,Category";
  }

  @Override
  protected void load() throws Exception {
    java.util.List<String> sensitive = java.util.Arrays.asList(HarperDbDriverInfo.getAllSensitiveProperties());
    for (PropertyDescriptor p : HarperDbDriverInfo.getConnectionProperties().getDescriptors()) {
      String value = session.getProperty(p.getName());
      // A value is masked only when it is set and the property's name matches a sensitive one in
      // any case; an unset value stays null.
      boolean hidden = value != null && sensitive.stream().anyMatch(s -> s.equalsIgnoreCase(p.getName()));
      add(p.getName(), p.getDescription(), p.getType(), p.getDefaultValue(), String.join(",", p.getAllowedValues()), hidden ? "*****" : value,
          p.isRequired(), p.getCategory());
    }
  }
}
