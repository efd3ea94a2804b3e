package ObriLia;

/**
 * The system table sys_options: the options the dialect sets.
 */
class OptionsTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Name,Value";
  }

  @Override
  protected void load() throws Exception {
    // Options the dialect leaves unset (null) get no row; the values are written as text.
    for (DialectOption option : DialectOption.values()) {
      if (DialectRegistry.options.get(option) != null) {
        add(option.name(), String.valueOf(DialectRegistry.options.get(option)));
      }
    }
  }
}
