package ObriLia;

/**
 * The first pipeline stage: it holds the evaluator that decides what the source evaluates and
 * passes the statement on to the next stage unchanged. Callers ask getEvaluator() which parts
 * stay with the source.
 */
public class FromEvaluator extends MetadataProviderWrapper {
  private final HarperDbSourceEvaluator evaluator;

  public FromEvaluator(DriverConnection connection, SwitchListener next, HarperDbSourceEvaluator evaluator) {
    super(connection, next);
    this.evaluator = evaluator;
  }

  public HarperDbSourceEvaluator getEvaluator() {
    return evaluator;
  }
}
