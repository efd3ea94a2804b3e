/*
 * Sticky cancel flag: after abort(), every checkAborted() throws AbortException until
 * clearAborted() resets it.
 */
package ObriLia;

public class AbortFlag {
  private boolean aborted;

  public void abort() {
    aborted = true;
  }

  public void checkAborted() throws Exception {
    if (aborted) {
      throw new AbortException();
    }
  }

  public void clearAborted() {
    aborted = false;
  }
}
