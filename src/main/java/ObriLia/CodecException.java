/*
 * An unchecked exception that carries a numeric code beside its message. The constructors that
 * take no code use -1.
 */
package ObriLia;

/**
 * An unchecked error of a component, with a numeric code.
 */
public class CodecException extends RuntimeException {
  private final int code;

  public CodecException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CodecException(String message) {
    this(-1, message);
  }

  public CodecException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public CodecException(Throwable cause) {
    // The cause's own message becomes this exception's message.
    super(cause.getMessage(), cause);
    this.code = -1;
  }

  public int getCode() {
    return code;
  }
}
