/*
 * Splits one setting at its first '=' into a trimmed name and a trimmed value, so "a = b=c" gives
 * the name a and the value b=c. With no '=', the value stays null and the setting is a query.
 */
package ObriLia;

/**
 * One configuration setting given as "name" (a query for its value) or "name=value" (a set).
 */
public class ConfigProperty {
  private final String name;
  private final String value;

  public ConfigProperty(String text) {
    int eq = text.indexOf('=');
    this.name = (eq < 0 ? text : text.substring(0, eq)).trim();
    this.value = eq < 0 ? null : text.substring(eq + 1).trim();
  }

  public String getName() {
    return name;
  }

  public boolean isNamed(String other) {
    return name.equalsIgnoreCase(other);
  }

  public boolean isQuery() {
    return value == null;
  }

  public String getStringValue() {
    return value;
  }

  public boolean getBooleanValue() {
    // Only true or yes (in any case) and 1 count as true; null is false.
    return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value);
  }

  public int getIntValue() {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new CodecException(202, "Invalid value for config property \"" + name + "\": " + value);
    }
  }
}
