package ObriLia;

/**
 * Base of the codecs: keeps the object the codec was made for and takes the errors it reports.
 */
public abstract class BaseCodec {
  protected final Object owner;

  protected BaseCodec(Object owner) {
    this.owner = owner;
  }

  public abstract void onError(int code, String description);
}
