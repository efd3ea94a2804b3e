package ObriLia;

/**
 * Base of the adapters; each is made with an argument, or with defaultArg when it has none.
 */
class Adapter {
  /**
   * Null; subclasses pass it when they are made without an argument.
   */
  protected static final Object defaultArg = null;
  protected final Object arg;

  protected Adapter(Object arg) {
    this.arg = arg;
  }
}
