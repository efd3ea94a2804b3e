package ObriLia;

/**
 * One connection property of the driver's property table (HarperDbDriverInfo.getConnectionProperties).
 */
public class PropertyDescriptor {
  /**
   * The property's 18 fields as PropertyDescriptorSet cuts them. Only the positions read here have
   * a meaning in this class.
   */
  private final String[] fields;

  PropertyDescriptor(String[] fields) {
    this.fields = fields;
  }

  public String getDescription() {
    return fields[1];
  }

  public String getType() {
    return fields[2];
  }

  /** The allowed values, or an empty array when any value is allowed. */
  public String[] getAllowedValues() {
    // An empty field means any value, not one empty value. Values are split on commas as written,
    // with spaces kept.
    return fields[3].isEmpty() ? new String[0] : fields[3].split(",");
  }

  public String getDefaultValue() {
    return fields[4];
  }

  public String getCategory() {
    return fields[5];
  }

  public boolean isRequired() {
    // Any text but true, in any case, reads as false.
    return "true".equalsIgnoreCase(fields[6]);
  }

  public String getName() {
    return fields[10];
  }
}
