package ObriLia;

/** Holds the expression provider the dialect registers; the last one registered wins. */
public final class ExpressionFactory {
  /**
   * Volatile, so a provider registered on one thread is seen by queries on others.
   */
  private static volatile HarperDbExpressionProvider provider;

  private ExpressionFactory() {
  }

  public static void register(HarperDbExpressionProvider p) {
    provider = p;
  }

  /** The registered provider, or null. */
  public static HarperDbExpressionProvider getProvider() {
    // Null until the dialect registers one.
    return provider;
  }
}
