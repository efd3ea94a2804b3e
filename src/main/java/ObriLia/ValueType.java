package ObriLia;

/**
 * The type of a literal or bound value, and the JSON type it is sent as.
 */
public enum ValueType {
  STRING(JsonTypes.STRING),
  NUMBER(JsonTypes.NUMBER),
  BOOLEAN(JsonTypes.BOOLEAN),
  /**
   * Dates and times have no JSON type of their own, so they are sent as strings.
   */
  DATETIME(JsonTypes.STRING),
  NULL(JsonTypes.NULL);

  private final int jsonType;

  ValueType(int jsonType) {
    this.jsonType = jsonType;
  }

  /** The JsonTypes constant a value of this type is written as. */
  public int toJsonType() {
    return jsonType;
  }
}
