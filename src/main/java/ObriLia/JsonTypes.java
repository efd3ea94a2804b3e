package ObriLia;

/**
 * How JsonBuilder writes a value: as a JSON string, number, boolean, null, or raw JSON text.
 */
public final class JsonTypes {
  public static final int STRING = 0;
  public static final int NUMBER = 1;
  public static final int BOOLEAN = 2;
  public static final int NULL = 3;
  public static final int RAW = 4;

  private JsonTypes() {
  }
}
