/*
 * Fills a two-column NAME,VALUE system table from the dialect registry: one row for each dialect
 * option that has a value, then a LocalFunctions row that lists the registered functions.
 */
package ObriLia;

/**
 * The system table sys_sqlinfo: the SQL the driver takes: the dialect's options and functions.
 */
class SqlInfoTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "NAME,VALUE";
  }

  @Override
  protected void load() throws Exception {
    for (DialectOption option : DialectOption.values()) {
      Object value = DialectRegistry.options.get(option);
      if (value != null) {
        add(option.name(), value instanceof Object[] ? String.join(",", java.util.Arrays.stream((Object[]) value).map(String::valueOf).toArray(String[]::new))
            : value instanceof Class ? ((Class<?>) value).getSimpleName() : value);
      }
    }
    // Only functions registered as ConstantValue are listed; the TreeSet sorts their names and
    // drops duplicates before they are joined with commas.
    add("LocalFunctions", String.join(",", new java.util.TreeSet<String>(DialectRegistry.functionRegistry.entrySet().stream()
        .filter(e -> e.getValue() instanceof ConstantValue).map(java.util.Map.Entry::getKey).toList())));
  }
}
