package ObriLia;

/**
 * The first pipeline stage: it holds the evaluator of the source and passes the statement on to
 * the next stage unchanged.
 */
public class FromEvaluator extends MetadataProviderWrapper {
  private final HarperDbSourceEvaluator evaluator;

  public FromEvaluator(DriverConnection connection, SwitchListener next, HarperDbSourceEvaluator evaluator) {
    super(connection, next);
    this.evaluator = evaluator;
  }
}
