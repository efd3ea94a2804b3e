package ObriLia;

/**
 * Ends a script before its last keyword, as rsb:info does when a script is run for its info only;
 * the script ends without an error.
 */
public class ExitException extends ScriptException {
  public ExitException(String keyword) {
    // The keyword appears in the message, so ending at rsb:info reads "The script was ended by
    // rsb:info."
    super(keyword, "The script was ended by " + keyword + ".");
  }
}
