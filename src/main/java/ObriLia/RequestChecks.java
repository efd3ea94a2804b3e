package ObriLia;

/**
 * The check an op makes before it runs: an op that is not allowed returns without pushing
 * anything.
 */
public class RequestChecks {
  private RequestChecks() {
  }

  /**
   * Nothing in the driver names a request that is refused (it is not a licence check, and no
   * licence or feature flag is consulted), so every request is allowed.
   */
  public static boolean isAllowed(ScriptCaller request) {
    // The request is not read, so even a null request is allowed.
    return true;
  }
}
