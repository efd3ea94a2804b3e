package ObriLia;

/**
 * Thrown when FIPS mode is on and the algorithm or call is not allowed in it.
 */
public class UnsupportedAlgorithmException extends RuntimeException {
  /**
   * It is unchecked, so it passes through methods that declare no exceptions.
   */
  public UnsupportedAlgorithmException(String message) {
    super(message);
  }
}
