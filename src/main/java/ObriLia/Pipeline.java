package ObriLia;

/**
 * Runs the steps that prepare the context of a script request, in order.
 */
public final class Pipeline {
  private Pipeline() {
  }

  public static void run(ExecutionContext context, ExecStep[] steps) throws ScriptException {
    // Steps run in array order, and the first step that throws stops the rest.
    for (ExecStep step : steps) {
      step.run(context);
    }
  }
}
