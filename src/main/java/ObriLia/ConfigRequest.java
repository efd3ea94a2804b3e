package ObriLia;

/**
 * One setting given to a component's config: "Name=value" sets it, "Name" alone asks for it.
 */
class ConfigRequest {
  private final String name;
  private final String value;

  ConfigRequest(String setting) {
    int equals = setting.indexOf('=');
    this.name = (equals < 0 ? setting : setting.substring(0, equals)).trim();
    // Unlike the name, the value keeps its spaces: "a= b" gives " b"; getTrimmedValue trims it.
    this.value = equals < 0 ? null : setting.substring(equals + 1);
  }

  String getName() {
    return name;
  }

  boolean is(String setting) {
    return name.equalsIgnoreCase(setting);
  }

  boolean isQuery() {
    return value == null;
  }

  String getValue() {
    return value;
  }

  String getTrimmedValue() {
    return value == null ? null : value.trim();
  }
}
