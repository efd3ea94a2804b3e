package ObriLia;

/**
 * Base of the codecs that turn data into another encoding and back: keeps the object the codec
 * was made for, if any, and takes the errors it reports.
 */
public abstract class BaseCodec {
  /** The feature flag (Compat) of the codecs' formatting (SafeFormatter); off unless set. */
  public static final int FEATURE_FLAG = 2;

  /**
   * Null when the codec is made with the no-argument constructor.
   */
  protected final Object owner;

  protected BaseCodec() {
    this(null);
  }

  protected BaseCodec(Object owner) {
    this.owner = owner;
  }

  /**
   * Receives each error the codec reports, by code and description.
   */
  public abstract void onError(int code, String description);
}
