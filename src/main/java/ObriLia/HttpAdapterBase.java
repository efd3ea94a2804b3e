package ObriLia;

/**
 * Base of the HTTP adapters.
 */
class HttpAdapterBase extends Adapter {
  protected HttpAdapterBase(Object arg) {
    // The argument is handed to Adapter unchanged.
    super(arg);
  }
}
