package ObriLia;

/** Holds the value converter the dialect registers; the last one registered wins. */
public final class ValueConverterRegistry {
  /**
   * The field is volatile so that a converter registered on one thread is seen by readers on
   * others.
   */
  private static volatile HarperDbValueConverter converter;

  private ValueConverterRegistry() {
  }

  public static void register(HarperDbValueConverter c) {
    converter = c;
  }

  /** The registered converter, or null. */
  public static HarperDbValueConverter getConverter() {
    return converter;
  }
}
