package ObriLia;

/**
 * How a prepared result runs.
 */
public final class RunOptions {
  /**
   * The only instance, as the constructor is private; it holds no settings.
   */
  public static final RunOptions DEFAULT = new RunOptions();

  private RunOptions() {
  }
}
