package ObriLia;

/**
 * Thrown when a required argument is null; the message names the argument.
 */
public class NullArgumentException extends IllegalArgumentException {
  public NullArgumentException(String argument) {
    // For the argument "name", the message reads "Argument must not be null: name".
    super("Argument must not be null: " + argument);
  }
}
